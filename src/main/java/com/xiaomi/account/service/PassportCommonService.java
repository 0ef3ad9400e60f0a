/*
 * Answers binder calls from other apps for device info and for reading and writing account user
 * data, gating most of them on a white-list check of the calling app. Each gated call hands
 * PermissionCheckHelper a callback: onAllowed does the work, onDenied builds the refusal, and the
 * helper's return value is cast back to the call's type. Device info asks the helper to wait on a
 * pending online white list, while the user-data calls do not. getSystemAccountData is answered
 * without any permission check.
 */
package com.xiaomi.account.service;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import app.whitelist.AppWhiteListManager;

import com.xiaomi.accountsdk.service.DeviceInfoResult;
import com.xiaomi.passport.IPassportCommonService;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import common.Logger;
import account.cloud.DeviceInfoUtils;

public class PassportCommonService extends Service {

    private static final String TAG = "PassportCommonService";

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Passes checkPending as true. Returns null, not a result object, when the helper gets no
     * check result, because it then calls neither callback. Any other outcome is a
     * DeviceInfoResult carrying an error code.
     */
    private DeviceInfoResult getDeviceInfo(final String sid, final int flags){
        Logger.log(TAG, "getDeviceInfo() sid=" + sid + ", flags=" + flags);
        return (DeviceInfoResult) PermissionCheckHelper.checkAppPermission(getApplicationContext(), sid, new PermissionCallback() {
            @Override
            public DeviceInfoResult onAllowed(AppWhiteListManager.CheckResult result) {
                Logger.log(TAG, "getDeviceInfo onAllow");
                try {
                    // A failure while building the bundle becomes an ERROR_EXECUTION_EXCEPTION
                    // result with the message and stack trace, instead of propagating to the
                    // binder caller.
                    Bundle deviceInfo = DeviceInfoUtils.buildDeviceInfoBundle(getApplicationContext(), flags);
                    return new DeviceInfoResult.Builder(deviceInfo)
                            .setErrorCode(DeviceInfoResult.ErrorCode.ERROR_NONE)
                            .setErrorMessage("")
                            .build();
                } catch (Exception e) {
                    return new DeviceInfoResult.Builder(null)
                            .setErrorCode(DeviceInfoResult.ErrorCode.ERROR_EXECUTION_EXCEPTION)
                            .setErrorMessage("exception in getDeviceInfo: " + e.toString())
                            .setStackTrace(Log.getStackTraceString(e))
                            .build();
                }
            }

            @Override
            public DeviceInfoResult onDenied(AppWhiteListManager.CheckResult result) {
                Logger.log(TAG, "getDeviceInfo onError");
                final DeviceInfoResult.Builder builder = new DeviceInfoResult.Builder(null);
                // Maps the check status to an error code, and the message always names the status.
                // For example, a status still PENDING_ONLINE_WHITE_LIST_FETCHING after the
                // helper's two checks becomes ERROR_TIME_OUT.
                if (result != null) {
                    builder.setErrorMessage("CheckPermissionResult: " + result.status);
                    switch (result.status){
                        case ALLOW:
                            builder.setErrorCode(DeviceInfoResult.ErrorCode.ERROR_NONE);
                            break;
                        case PENDING_ONLINE_WHITE_LIST_FETCHING:
                            builder.setErrorCode(DeviceInfoResult.ErrorCode.ERROR_TIME_OUT);
                            break;
                        case DENIED_INVALID_SIGNATURE:
                        case DENIED_NO_PERMISSION:
                            builder.setErrorCode(DeviceInfoResult.ErrorCode.ERROR_APP_PERMISSION_FORBIDDEN);
                            break;
                        case DENIED_QUERY_TOO_FREQUENTLY:
                            builder.setErrorCode(DeviceInfoResult.ErrorCode.ERROR_QUERY_TOO_FREQUENTLY);
                            break;
                        case FETCH_ERROR_IO_EXCEPTION:
                        case FETCH_ERROR_OTHER_EXCEPTION:
                            builder.setErrorCode(DeviceInfoResult.ErrorCode.ERROR_EXECUTION_EXCEPTION);
                            break;
                        // Any status not listed above maps to ERROR_UNKNOWN.
                        default:
                            builder.setErrorCode(DeviceInfoResult.ErrorCode.ERROR_UNKNOWN);
                            break;
                    }
                }else{
                    builder.setErrorMessage("permissionResult is null");
                    builder.setErrorCode(DeviceInfoResult.ErrorCode.ERROR_UNKNOWN);
                }
                return builder.build();
            }
        }, true);
    }

    /**
     * Fills the bundle only for recognised keys, here just OSBuildModel mapped to Build.MODEL.
     * Other keys are skipped, so the bundle can hold fewer entries than requested, and an empty
     * array gives an empty bundle. The array and each key must be non-null, because the for-each
     * and the string switch dereference them.
     */
    public Bundle getSystemAccountData(String[] keys) {
        Bundle result = new Bundle();

        for (String key : keys) {
            switch (key) {
                case "OSBuildModel":
                    result.putString(key, Build.MODEL);
            }
        }

        return result;
    }

    /**
     * Stub returned by onBind for every bind. Its methods run synchronously in the incoming call,
     * so Binder.getCallingUid inside the permission helper sees the remote caller.
     */
    private final IPassportCommonService.Stub binder = new IPassportCommonService.Stub() {
        @Override
        public DeviceInfoResult getDeviceInfo(String sid, int flags) {
            return PassportCommonService.this.getDeviceInfo(sid, flags);
        }

        @Override
        public Bundle getSystemAccountData(String[] keys) {
            return PassportCommonService.this.getSystemAccountData(keys);
        }

        @Override
        public String[] getUserData(final Account account, String sid, final String[] keys) {
            // A null key array returns null before any permission check is made.
            if (keys == null) {
                Logger.log(TAG, "params error");
                return null;
            }

            // Null comes back when the check is refused or yields no result, so the caller can't
            // tell refusal apart from bad input.
            return (String[]) PermissionCheckHelper.checkAppPermission(getApplicationContext(), sid, new PermissionCallback() {
                @Override
                public String[] onAllowed(AppWhiteListManager.CheckResult result) {
                    final AccountManagerHelper accountManagerHelper = AccountManagerHelper.getInstance(PassportCommonService.this);
                    // Output is index-aligned with keys: for keys {"a", "", "b"} the result is
                    // {data of a, null, data of b}, and an empty or null key gives null without a
                    // lookup.
                    String[] result1 = new String[keys.length];
                    for (int i = 0, n = keys.length; i < n; i++) {
                        result1[i] = TextUtils.isEmpty(keys[i]) ? null : accountManagerHelper.getUserData(account, keys[i]);
                    }
                    return result1;
                }

                @Override
                public String[] onDenied(AppWhiteListManager.CheckResult result) {
                    return null;
                }
            }, false);
        }

        @Override
        public void setUserData(final Account account, String sid, final String[] keys, final String[] values) {
            // Keys and values pair by index, so both arrays must exist and have equal length.
            // Otherwise the call does nothing and reports no error.
            if (keys == null || values == null || keys.length != values.length) {
                Logger.log(TAG, "params error");
                return;
            }

            PermissionCheckHelper.checkAppPermission(getApplicationContext(), sid, new PermissionCallback() {
                @Override
                public Void onAllowed(AppWhiteListManager.CheckResult result) {
                    final AccountManagerHelper accountManagerHelper = AccountManagerHelper.getInstance(PassportCommonService.this);
                    for (int i = 0, n = keys.length; i < n; i++) {
                        // Empty or null keys are skipped along with their values. A refused check
                        // also writes nothing and stays silent.
                        if (!TextUtils.isEmpty(keys[i])) {
                            accountManagerHelper.setUserData(account, keys[i], values[i]);
                        }
                    }
                    return null;
                }

                @Override
                public Void onDenied(AppWhiteListManager.CheckResult result) {
                    return null;
                }
            }, false);
        }
    };
}
