package com.xiaomi.accountsdk.account;

import android.content.Context;

/**
 * The account SDK's access to the application context that the app gave {@link AccountSdkConfig}.
 */
public final class XMPassportSettings {
    private XMPassportSettings() {
    }

    public static Context getApplicationContext() {
        return AccountSdkConfig.getApplicationContext();
    }
}
