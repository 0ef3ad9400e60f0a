/*
 * Implements the account app's find-device hooks on top of the MIUI FindDeviceStatusManager. These
 * cover an online status query that fills a PassportCheckFindDeviceResult, checks against the last
 * locally recorded status, a service start after login, turning the feature off, and building the
 * locked-account login fragment. Each server operation obtains a manager and releases it in
 * finally. Errors are logged and turned into localized messages, with
 * FindDeviceStatusManagerException cases mapped through PassportFindDeviceStatusManager.
 */
package com.xiaomi.account.finddevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.R;
import com.xiaomi.account.data.PassportCheckFindDeviceResult;
import com.xiaomi.account.interfaces.MiuiFindDeviceInterface;
import com.xiaomi.account.ui.LockedAccountLoginByFindDeviceFragment;
import com.xiaomi.account.utils.MultiUserHandle;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.ui.BaseFragment;

import miui.cloud.finddevice.FindDeviceInfo;
import miui.cloud.finddevice.FindDeviceInfoWithLockMessage;
import miui.cloud.finddevice.FindDeviceStatusManager;
import miui.cloud.finddevice.FindDeviceStatusManagerProvider;
import miui.cloud.finddevice.LockMessage;

public class PassportFindDeviceImpl implements MiuiFindDeviceInterface {
    private static final String TAG = "PassportFindDeviceImpl";

    @Override
    public PassportCheckFindDeviceResult onlineCheckFindDeviceStatus(Context context) {
        PassportCheckFindDeviceResult result = new PassportCheckFindDeviceResult();
        // The result starts as FAILED and becomes SUCCESS only after the server reply is read.
        // Each caught exception leaves it FAILED with errorMessage set.
        result.checkOperationResult = PassportCheckFindDeviceResult.CheckOperationResult.FAILED;

        // The manager is obtained before the try so that finally can release it on every path,
        // including when the server query throws.
        FindDeviceStatusManager findDeviceStatusManager = FindDeviceStatusManager.obtain(context);
        try {
            FindDeviceInfoWithLockMessage findDeviceInfoWithLockMessage =
                    findDeviceStatusManager.getFindDeviceInfoWithLockMessageFromServer();
            FindDeviceInfo findDeviceInfo = findDeviceInfoWithLockMessage.findDeviceInfo;
            LockMessage lockMessage = findDeviceInfoWithLockMessage.lockMessage;
            result.checkOperationResult = PassportCheckFindDeviceResult.CheckOperationResult.SUCCESS;
            result.isOpen = findDeviceInfo.isOpen;
            result.isLocked = findDeviceInfo.isLocked;
            result.sessionUserId = findDeviceInfo.sessionUserId;
            result.displayId = findDeviceInfo.displayId;
            result.phone = findDeviceInfo.phone;
            result.email = findDeviceInfo.email;
            result.lockMessage = lockMessage.prompt;
            result.lockPhone = lockMessage.phone;
            // Debt-lock status is derived from the device info by
            // FindDeviceStatusManager.isDebtLocked, not read from a field.
            result.skipLoginForDebtLock = FindDeviceStatusManager.isDebtLocked(findDeviceInfo);
        } catch (RemoteException e) {
            AccountLog.e(TAG, "Checking find device status failed", e);
            result.errorMessage = context.getString(R.string.find_device_remote_exception);
        } catch (InterruptedException e) {
            AccountLog.e(TAG, "Checking find device status failed", e);
            result.errorMessage = context.getString(R.string.find_device_interrupted);
        } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
            AccountLog.e(TAG, "Checking find device status failed", e);
            // Only this branch sets errorDialogTitle and isServerOrIOError. The RemoteException
            // and InterruptedException branches set only errorMessage.
            PassportFindDeviceStatusManager manager = new PassportFindDeviceStatusManager();
            result.errorDialogTitle =
                    manager.getErrorDialogTitleFindDeviceStatusManagerException(context, e);
            result.errorMessage =
                    manager.getErrorMessageGivenFindDeviceStatusManagerException(context, e);
            result.isServerOrIOError =
                    manager.isFindDeviceServerOrIOError(context, e);
        } finally {
            findDeviceStatusManager.release();
        }
        return result;
    }

    @Override
    public boolean localCheckFindDeviceStatusOpen(Context context) {
        // Answers from the last status recorded by FindDeviceStatusManagerProvider, rather than
        // querying the server as onlineCheckFindDeviceStatus does.
        return FindDeviceStatusManagerProvider.isLastStatusOpen(context);
    }

    @Override
    public boolean localCheckSkipLoginForDebtLock(Context context) {
        return FindDeviceStatusManagerProvider.isLastStatusDebtLock(context);
    }

    @Override
    public void onLoginSuccess(Context context, boolean isOpen) {
        Bundle args = new Bundle();
        // LoginSuccessTaskService receives the status under the key is_find_device_status_open.
        // setPackage limits the intent to this app's own package.
        args.putBoolean("is_find_device_status_open", isOpen);

        Intent intent = new Intent(context, LoginSuccessTaskService.class);
        intent.setPackage(context.getPackageName());
        intent.putExtras(args);
        context.startService(intent);
    }

    @Override
    public boolean hasFindDeviceFunction() {
        // The feature exists only for the owner user on a non-preview build.
        return MultiUserHandle.isOwnerUser() && !XMPassport.USE_PREVIEW;
    }

    @Override
    public Pair<Boolean, String> turnOffFindDevice(Context context) {
        // Without the feature there is nothing to turn off, so this returns success (true, null)
        // rather than an error.
        if (!hasFindDeviceFunction()) {
            AccountLog.i(TAG, "not support find device");
            return new Pair<>(true, null);
        }

        // The Pair's first value reports success, and the second holds a localized error message,
        // or null on success.
        FindDeviceStatusManager manager = FindDeviceStatusManager.obtain(context);
        try {
            manager.close();
            return new Pair<>(true, null);
        } catch (InterruptedException e) {
            AccountLog.e(TAG, "failed to turn off find device", e);
            return new Pair<>(false, context.getString(R.string.find_device_interrupted));
        } catch (RemoteException e) {
            AccountLog.e(TAG, "failed to turn off find device", e);
            return new Pair<>(false, context.getString(R.string.find_device_remote_exception));
        } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
            AccountLog.e(TAG, "failed to turn off find device", e);
            PassportFindDeviceStatusManager findDeviceStatusManager =
                    new PassportFindDeviceStatusManager();
            String errMsg = findDeviceStatusManager.getErrorMessageGivenFindDeviceStatusManagerException(context, e);
            return new Pair<>(false, errMsg);
        } finally {
            manager.release();
        }
    }

    @Override
    public Fragment getLockedFragment(PassportCheckFindDeviceResult result, String addressOnPage, boolean is2StepVerifyFinishDeviceManager, BaseFragment.OnLoginInterface onLoginInterface) {
        // Only the sessionUserId, displayId, phone and email fields of result are read.
        return LockedAccountLoginByFindDeviceFragment.getLockedAccountLoginByFindDeviceFragment(
                result.sessionUserId,
                addressOnPage,
                is2StepVerifyFinishDeviceManager,
                result.displayId,
                result.phone,
                result.email);
    }
}
