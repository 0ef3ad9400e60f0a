package com.xiaomi.accountsdk.guestaccount;

import android.os.Bundle;

import app.guestaccount.GuestAccountResult;

/**
 * The failures of a guest account request, each with its error code; {@link #toBundle()} gives the result
 * bundle that tells a caller of it. Code 7 is the service's own (a missing parameter).
 */
public enum GuestAccountError {
    /** Something unexpected went wrong. */
    a(1, "unknown error"),
    /** The caller's permission could not be checked. */
    b(2, "permission check failed"),
    /** The server refused the request. */
    c(3, "server error"),
    /** The request was interrupted. */
    d(4, "interrupted"),
    /** The server could not be reached. */
    g(5, "network error"),
    /** This build keeps no guest accounts. */
    i(6, "guest account not supported");

    public final int code;
    public final String message;

    GuestAccountError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public GuestAccountResult result() {
        return new GuestAccountResult().setErrorCode(code).setErrorMessage(message);
    }

    public Bundle toBundle() {
        return result().toBundle();
    }
}
