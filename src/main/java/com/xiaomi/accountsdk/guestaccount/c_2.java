package com.xiaomi.accountsdk.guestaccount;

import android.content.Context;

import com.xiaomi.accountsdk.utils.FidNonceBase;

/**
 * Tells the guest account manager what identifies this device's hardware: {@link #b()} gives a
 * nonce signed with the device's key, or null when the device has none.
 */
public abstract class c_2 {
    protected final Context context;

    public c_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract FidNonceBase b();
}
