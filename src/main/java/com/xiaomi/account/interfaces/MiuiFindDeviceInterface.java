/*
 * Declares the find-device hooks used around login: local and online checks of the feature's
 * state, a replacement fragment for a locked device, a call that turns the feature off and returns
 * a flag with a string, and a callback for the login outcome.
 */
package com.xiaomi.account.interfaces;

import android.content.Context;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.data.PassportCheckFindDeviceResult;
import com.xiaomi.passport.ui.BaseFragment;

public interface MiuiFindDeviceInterface {
    public boolean hasFindDeviceFunction();

    public boolean localCheckSkipLoginForDebtLock(Context context);

    public boolean localCheckFindDeviceStatusOpen(Context context);

    public PassportCheckFindDeviceResult onlineCheckFindDeviceStatus(Context context);

    public Fragment getLockedFragment(PassportCheckFindDeviceResult result, String loginPhone, boolean isAccountExist, BaseFragment.OnLoginInterface onLoginInterface);

    public Pair<Boolean, String> turnOffFindDevice(Context context);

    public void onLoginSuccess(Context context, boolean isSuccess);
}
