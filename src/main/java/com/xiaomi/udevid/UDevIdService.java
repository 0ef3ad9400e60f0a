/*
 * Binder service that returns a per-account device identifier to callers that pass an app
 * permission check. Each request goes through PermissionCheckHelper, which runs onAllowed or
 * onDenied, and the Bundle that callback builds is what the caller receives. On allow, the
 * identifier is read from the system account's user data under "acc_udevid"; if empty, it is
 * generated through DeviceIdHelper and written back so later calls reuse it.
 */
package com.xiaomi.udevid;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.xiaomi.account.service.PermissionCallback;
import com.xiaomi.account.service.PermissionCheckHelper;
import app.whitelist.AppWhiteListManager;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import account.deviceid.DeviceIdHelper;

import utils.DeviceIdUtils;
import common.Logger;

public class UDevIdService extends Service {
    private static final String TAG = "UDevIdService";

    private IUDevIdService.Stub mStub = new IUDevIdService.Stub() {
        @Override
        public Bundle getUDevIdFromSystemAccount(Bundle extras) {

            // The cast assumes the helper returns the Bundle produced by whichever callback it
            // invoked.
            return (Bundle) PermissionCheckHelper.checkAppPermission(UDevIdService.this, null, new PermissionCallback() {
                @Override
                public Bundle onAllowed(AppWhiteListManager.CheckResult result) {
                    Logger.info(TAG, "get getUDevIdFromSystemAccount onAllow");

                    AccountManagerHelper amHelper = AccountManagerHelper.getInstance(UDevIdService.this);
                    AccountManagerHelper ah = AccountManagerHelper.getInstance(UDevIdService.this);
                    Account account = ah.getXiaomiAccount();
                    // With no account, UDEVID is null but no ERROR_MSG is set, which lets a caller
                    // tell this case apart from a denied request.
                    if (account == null) {
                        Logger.info(TAG, "getUDevIdFromSystemAccount no system account");
                        Bundle noAccountResult = new Bundle();
                        noAccountResult.putString("UDEVID", null);
                        return noAccountResult;
                    }

                    // Use the cached value from the account, generating and storing one if absent
                    String udevId = amHelper.getUserData(account, "acc_udevid");
                    if (TextUtils.isEmpty(udevId)) {
                        String userAccount = account.name;
                        // If generation throws, the error is only logged and udevId keeps its
                        // empty value, which is then returned as UDEVID.
                        try {
                            udevId = DeviceIdHelper.getUDevId(UDevIdService.this, userAccount);
                        } catch (DeviceIdUtils.DeviceIdException e) {
                            Logger.error(TAG, "handleSaveUDevId ", e);
                        }
                        // Only a non-empty identifier is stored, so a failed generation is not
                        // cached and the next call tries again.
                        if (!TextUtils.isEmpty(udevId)) {
                            amHelper.setUserData(account, "acc_udevid", udevId);
                        }
                    }

                    Bundle getUdevIdResult = new Bundle();
                    getUdevIdResult.putString("UDEVID", udevId);

                    return getUdevIdResult;
                }

                @Override
                public Bundle onDenied(AppWhiteListManager.CheckResult result) {
                    Logger.info(TAG, "get getUDevIdFromSystemAccount onError " + result.status);

                    Bundle getUdevIdResult = new Bundle();
                    getUdevIdResult.putString("UDEVID", null);
                    // ERROR_MSG carries the check's status text so the caller can see why access
                    // was refused.
                    getUdevIdResult.putString("ERROR_MSG", result.status.toString());

                    return getUdevIdResult;
                }
            }, true);

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same stub instance held in mStub.
        return mStub;
    }
}
