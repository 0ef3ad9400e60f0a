/*
 * Gives the passport flow find-device checks and actions. onlineCheckFindDeviceStatus asks the
 * server through FindDeviceStatusManager and turns any failure into user-facing text with
 * PassportFindDeviceStatusManager. localCheckFindDeviceStatusOpen reads the last stored status
 * without network access. onLoginSuccess hands the post-login unlock to LoginSuccessTaskService.
 * hasFindDeviceFunction limits the feature to the owner user.
 */
package com.xiaomi.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.xiaomi.account.data.PassportCheckFindDeviceResult;
import com.xiaomi.account.utils.MultiUserHandle;
import com.xiaomi.accountsdk.utils.AccountLog;

import miui.cloud.finddevice.FindDeviceInfo;
import miui.cloud.finddevice.FindDeviceStatusManager;
import miui.cloud.finddevice.FindDeviceStatusManagerProvider;

public class PassportFindDeviceImpl {
    private static final String TAG = "PassportFindDeviceImpl";

    /**
     * Check find device status with network access.
     *
     * @param context The context.
     * @return The {@link PassportCheckFindDeviceResult} object.
     */
    public PassportCheckFindDeviceResult onlineCheckFindDeviceStatus(Context context) {
        PassportCheckFindDeviceResult result = new PassportCheckFindDeviceResult();
        // FAILED is the default so that every exception path below returns FAILED with only its
        // error fields filled.
        result.checkOperationResult = PassportCheckFindDeviceResult.CheckOperationResult.FAILED;
        FindDeviceStatusManager findDeviceStatusManager = FindDeviceStatusManager.obtain(context);
        try {
            // This server query blocks, so callers should not run this method on the main thread.
            FindDeviceInfo info = findDeviceStatusManager.getFindDeviceInfoFromServer();
            // SUCCESS is set only after the server call has returned an info object, and the
            // status fields are copied from it.
            result.checkOperationResult =
                    PassportCheckFindDeviceResult.CheckOperationResult.SUCCESS;
            result.isOpen = info.isOpen;
            result.isLocked = info.isLocked;
            result.sessionUserId = info.sessionUserId;
            result.displayId = info.displayId;
            result.phone = info.phone;
            result.email = info.email;
        } catch (RemoteException e) {
            AccountLog.e(TAG, "Checking find device status failed", e);
            result.errorMessage = context.getString(R.string.find_device_remote_exception);
        } catch (InterruptedException e) {
            AccountLog.e(TAG, "Checking find device status failed", e);
            result.errorMessage = context.getString(R.string.find_device_interrupted);
        } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
            AccountLog.e(TAG, "Checking find device status failed", e);

            // Errors raised by the manager carry an errno, which is turned into a dialog title, a
            // message and a server-or-IO flag; the remote-exception and interrupted paths set only
            // errorMessage.
            PassportFindDeviceStatusManager fdsm = new PassportFindDeviceStatusManager();
            result.errorDialogTitle = fdsm.getErrorDialogTitleFindDeviceStatusManagerException(
                    context, e);
            result.errorMessage = fdsm.getErrorMessageGivenFindDeviceStatusManagerException(
                    context, e);
            result.isServerOrIOError = fdsm.isFindDeviceServerOrIOError(context, e);
        } finally {
            // The manager obtained above is released on every path, including failures.
            findDeviceStatusManager.release();
        }

        return result;
    }

    /**
     * Check find device status without network access.
     *
     * @param context The context.
     * @return true if find device is open, false otherwise.
     */
    public boolean localCheckFindDeviceStatusOpen(Context context) {
        return FindDeviceStatusManagerProvider.isLastStatusOpen(context);
    }

    /**
     * Do some task after login success. The task will be done in background.
     *
     * @param context The context.
     * @param isFindDeviceStatusOpen The find device status on server.
     */
    public void onLoginSuccess(Context context, boolean isFindDeviceStatusOpen) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(LoginSuccessTaskService.KEY_IS_FIND_DEVICE_STATUS_OPEN, isFindDeviceStatusOpen);
        Intent intent = new Intent(context, LoginSuccessTaskService.class);
        // Restricting the intent to this app's own package keeps the start aimed at
        // LoginSuccessTaskService.
        intent.setPackage(context.getPackageName());
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public boolean hasFindDeviceFunction() {
        // Find device is offered only to the owner user, not to secondary users.
        return MultiUserHandle.isOwnerUser();
    }

}
