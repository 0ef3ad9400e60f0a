package com.xiaomi.passport.interfaces;

import android.content.Context;

import com.xiaomi.account.data.PassportCheckFindDeviceResult;

/**
 * Implementation comes from PassportExternal; CheckFindDeviceStatusTask calls
 * checkFindDeviceStatus on a background thread.
 */
public interface PassportFindDeviceInterface {

    // this method will be called after user login successful.
    void onLoginSuccess(Context context, boolean onSetupGuide);

    // check if allows get find device status.
    boolean shouldCheckFindDeviceStatus();

    // check the find device status.
    PassportCheckFindDeviceResult checkFindDeviceStatus(Context context);
}
