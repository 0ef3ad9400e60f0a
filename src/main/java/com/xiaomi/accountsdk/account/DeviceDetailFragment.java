package com.xiaomi.accountsdk.account;

import android.app.Application;
import android.content.Context;

/**
 * Short-named set-up of the account SDK in a process that did not run the app's start (a service
 * bound from another app): it hands the application to {@link AccountSdkConfig}.
 */
public final class DeviceDetailFragment {
    private DeviceDetailFragment() {
    }

    public static void initialize(Application application) {
        if (AccountSdkConfig.getApplication() == null) {
            AccountSdkConfig.setApplication(application);
        }
    }

    public static Context getAppContext() {
        return AccountSdkConfig.getApplicationContext();
    }
}
