/*
 * Stand-in for the maker's system service SDK class com.xiaomi.xms.authconnect.AuthResult (not
 * served), read through short names: h() whether the caller is allowed, c() the error code, e()
 * the error message, d() extra details.
 */
package com.xiaomi.xms.authconnect;

import android.os.Bundle;

public class AuthResult {
    private final boolean mAllowed;
    private final int mCode;
    private final String mMessage;
    private final Bundle mDetails;

    public AuthResult(boolean allowed, int code, String message, Bundle details) {
        mAllowed = allowed;
        mCode = code;
        mMessage = message;
        mDetails = details;
    }

    public boolean h() {
        return mAllowed;
    }

    public int c() {
        return mCode;
    }

    public String e() {
        return mMessage;
    }

    public Bundle d() {
        return mDetails;
    }

    @Override
    public String toString() {
        return "AuthResult{allowed=" + mAllowed + ", code=" + mCode + ", message=" + mMessage + "}";
    }
}
