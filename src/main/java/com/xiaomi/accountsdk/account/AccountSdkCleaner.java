package com.xiaomi.accountsdk.account;

import android.content.Context;

/**
 * Clears the account SDK's own per-account state after the account is removed: the device-signing
 * keys registered for it.
 */
public abstract class AccountSdkCleaner {

    public static void clearSdkData(Context context) {
        context.getSharedPreferences("passport_fid_signer", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
