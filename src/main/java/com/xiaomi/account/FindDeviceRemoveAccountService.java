/*
 * Exposes a bound service through which another app can wipe this device's cloud registration and
 * then remove the Xiaomi account from the device. The binder stub's removeAccount first checks the
 * caller with checkPermission, then calls deleteDeviceSpace, then removeLocalAccount. The outcome
 * of the cloud deletion is only logged, so the local account is removed whether or not that
 * deletion succeeded. The whole sequence runs on the calling binder thread and blocks on both the
 * network call and the AccountManager result.
 */
package com.xiaomi.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.xiaomi.account.data.SetupData;
import account.cloud.CloudHelper;
import com.xiaomi.accountsdk.account.IFindDeviceRemoveAccountService;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.AccountChangedBroadcastHelper;
import com.xiaomi.passport.data.XMPassportInfo;

import java.util.Arrays;

import miui.accounts.ExtraAccountManager;

public class FindDeviceRemoveAccountService extends Service {
    private final String TAG = "FindDeviceRemoveAccount";
    /**
     * Caps the number of cloud deletion attempts; only authentication failures use up a retry.
     */
    private final int MAX_RETRY_COUNT = 3;

    /**
     * Only the boolean from removeLocalAccount goes back to the caller; a caller that fails
     * checkPermission gets a SecurityException instead.
     */
    private IFindDeviceRemoveAccountService.Stub mStub = new IFindDeviceRemoveAccountService.Stub() {
        @Override
        public boolean removeAccount() throws RemoteException {
            int callingUid = Binder.getCallingUid();
            if (!checkPermission(callingUid)) {
                String pkgName = getPackageManager().getNameForUid(callingUid);
                AccountLog.e(TAG, "calling app : " + pkgName + " is not the app com.xiaomi.finddevice");
                throw new SecurityException("calling app : " + pkgName + " is no permission");
            }

            // The cloud deletion result only affects the log line, and local removal goes ahead
            // even when it returns false.
            boolean succeed = deleteDeviceSpace();
            AccountLog.d(TAG, "delete the binded device: " + (succeed ? "succeed" : "failed"));

            return removeLocalAccount();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mStub;
    }

    /**
     * Grants access when the caller shares this app's uid, when the uid's name equals the
     * find-device package, or when any package under a shared uid is that package.
     */
    private boolean checkPermission(int callingUid) {
        if (callingUid == getApplicationInfo().uid
                || TextUtils.equals(
                        getPackageManager().getNameForUid(callingUid),
                        "com.xiaomi.finddevice")) {
            return true;
        }
        // getPackagesForUid can return null for an unknown uid, which is treated as a denial.
        String[] pkgs = getPackageManager().getPackagesForUid(callingUid);
        return pkgs != null && Arrays.asList(pkgs).contains("com.xiaomi.finddevice");
    }

    /**
     * Builds passport credentials for the "deviceinfo" service and asks the cloud to delete the
     * device entry, giving up and returning false if no credentials can be built.
     */
    private boolean deleteDeviceSpace() {
        Context context = this.getApplicationContext();
        XMPassportInfo passportInfo = XMPassportInfo.build(context, "deviceinfo");
        if (passportInfo == null) {
            AccountLog.w(TAG,"null passportInfo");
            return false;
        }

        // With MAX_RETRY_COUNT at 3, three authentication failures in a row refresh the token
        // three times and then fall through to return false without a fourth call.
        for (int i = 0; i < MAX_RETRY_COUNT; i++) {
            try {
                CloudHelper.deleteDeviceSpace(passportInfo);
                return true;
            } catch (AuthenticationFailureException e) {
                AccountLog.w(TAG,"authentication failure");
                passportInfo.refreshAuthToken(context);
            } catch (Exception e) {
                AccountLog.e(TAG,"failed to delete device", e);
                return false;
            }
        }
        return false;
    }

    private boolean removeLocalAccount() {
        Account account = ExtraAccountManager.getXiaomiAccount(this.getApplicationContext());
        if (account == null) {
            AccountLog.w(TAG, "no xiaomi account");
            return false;
        }
        // The verified flag is set only for the length of the removal and is reset at the end even
        // when removal throws, because the catch below swallows the exception.
        SetupData.setUserVerified(true);

        AccountChangedBroadcastHelper.sendBroadcast(this, account,
                AccountChangedBroadcastHelper.UpdateType.PRE_REMOVE);
        // Null callback and handler make this an asynchronous request, and getResult below blocks
        // this binder thread until the account manager finishes.
        AccountManagerFuture<Boolean> future = AccountManager.get(this)
                .removeAccount(account, null, null);
        // Stays false when getResult throws, so a failed or interrupted removal reports false.
        Boolean result = false;
        try {
            result = future.getResult();
            if (result) {
                AccountLog.d(TAG, "account removed successfully");
                // POST_REMOVE is sent only when removal succeeded, whereas PRE_REMOVE above is
                // sent before every attempt.
                AccountChangedBroadcastHelper.sendBroadcast(this, account,
                        AccountChangedBroadcastHelper.UpdateType.POST_REMOVE);
            }
        } catch (Exception e) {
            AccountLog.e(TAG, "error when remove account", e);
        }
        SetupData.setUserVerified(false);
        return result;
    }
}
