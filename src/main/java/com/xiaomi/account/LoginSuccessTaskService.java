/*
 * Runs the post-login find-device step on an IntentService worker thread.
 * PassportFindDeviceImpl.onLoginSuccess starts it with a boolean extra. onHandleIntent reads that
 * extra and calls onLoginSuccess, which unlocks the find-device locked status only when the flag
 * is true. Unlock failures are logged and not reported to anyone.
 */
package com.xiaomi.account;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.xiaomi.accountsdk.utils.AccountLog;

import miui.cloud.finddevice.FindDeviceStatusManager;

public class LoginSuccessTaskService extends IntentService {
    private static final String TAG = "LoginSuccessTaskService";
    public static final String KEY_IS_FIND_DEVICE_STATUS_OPEN = "is_find_device_status_open";

    public LoginSuccessTaskService() {
        super("LoginSuccessTaskService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // A missing key is rejected rather than read, because getBoolean would quietly return
        // false for an absent key and skip the unlock.
        if (bundle == null || !bundle.containsKey(KEY_IS_FIND_DEVICE_STATUS_OPEN)) {
            throw new IllegalArgumentException("no find device status arg, should not happen");
        }

        Boolean isFindDeviceStatusOpen = bundle.getBoolean(KEY_IS_FIND_DEVICE_STATUS_OPEN);
        onLoginSuccess(isFindDeviceStatusOpen);
    }

    /**
     * Does nothing when the flag is false; when it is true, the manager is released in finally
     * whether the unlock succeeds or throws.
     */
    public void onLoginSuccess(boolean isFindDeviceStatusOpen) {
        if (isFindDeviceStatusOpen) {
            FindDeviceStatusManager findDeviceStatusManager = FindDeviceStatusManager.obtain(this);
            try {
                findDeviceStatusManager.unlock();
            } catch (InterruptedException e) {
                AccountLog.e(TAG, "failed to unlock find device locked status", e);
            } catch (RemoteException e) {
                AccountLog.e(TAG, "failed to unlock find device locked status", e);
            } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
                AccountLog.e(TAG, "failed to unlock find device locked status", e);
            } finally {
                findDeviceStatusManager.release();
            }
        }
    }
}
