package com.xiaomi.accountsdk.account;

import android.content.Context;

/**
 * Short-named access to the application context that {@link AccountSdkConfig} holds.
 */
public final class g_2 {
    private g_2() {
    }

    public static Context b() {
        return AccountSdkConfig.getApplicationContext();
    }
}
