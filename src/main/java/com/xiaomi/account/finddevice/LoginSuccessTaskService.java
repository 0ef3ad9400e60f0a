/*
 * Handles a login-success intent on IntentService's worker thread. The intent must carry a boolean
 * find-device status extra, and find device is unlocked only when that flag is true.
 */
package com.xiaomi.account.finddevice;

import android.app.IntentService;
import android.content.Intent;
import android.os.BaseBundle;

import cloud.galrinex.FindDeviceDepend;

public class LoginSuccessTaskService extends IntentService {

    private static final String TAG = "LoginSuccessTaskService";

    public static final String KEY_IS_FIND_DEVICE_STATUS_OPEN = "is_find_device_status_open";

    public LoginSuccessTaskService() {
        super("LoginSuccessTaskService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BaseBundle extras = intent.getExtras();
        // A missing extra is rejected outright rather than read as false; the exception ends
        // handling of this intent.
        if (extras == null || !extras.containsKey(KEY_IS_FIND_DEVICE_STATUS_OPEN)) {
            throw new IllegalArgumentException("no find device status arg, should not happen");
        }

        boolean status = extras.getBoolean(KEY_IS_FIND_DEVICE_STATUS_OPEN);
        onLoginSuccess(status);
    }

    public void onLoginSuccess(boolean findDeviceStatusOpen) {
        if (!findDeviceStatusOpen) {
            return;
        }
        FindDeviceDepend.unlockFindDevice(getApplicationContext());
    }
}
