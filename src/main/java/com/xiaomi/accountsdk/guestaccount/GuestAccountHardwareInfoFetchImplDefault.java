package com.xiaomi.accountsdk.guestaccount;

import android.content.Context;

import com.xiaomi.accountsdk.utils.FidNonceBase;

/**
 * Tells the guest account manager what identifies this device's hardware: {@link #getFidNonceBase()} gives a
 * nonce signed with the device's key, or null when the device has none.
 */
public abstract class GuestAccountHardwareInfoFetchImplDefault {
    protected final Context context;

    public GuestAccountHardwareInfoFetchImplDefault(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract FidNonceBase getFidNonceBase();
}
