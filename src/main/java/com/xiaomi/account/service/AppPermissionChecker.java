/*
 * Checks through the whitelist manager whether the binder caller may act for a package, then hands
 * the result to a worker. An ALLOW result goes to onAllow and any other type goes to onError. The
 * call returns null when no result comes back or no worker is given.
 */
package com.xiaomi.account.service;

import android.content.Context;
import android.os.Binder;

import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.appwhitelist.AppWhiteListManager;

public class AppPermissionChecker {
    private static final String TAG = "AppPermissionChecker";

    private AppPermissionChecker(){

    }

    public static <TResult> TResult checkPermissionAndDoWork(Context context, String packageName, WorkerWithPermission<TResult> worker, boolean isNeedCheckSetting) {
        AppWhiteListManager.CheckPermissionResult result = null;
        // The check runs at most twice. It repeats only while the online whitelist is still being
        // fetched, and a second pending result falls through to onError.
        for (int i = 0; i < 2; i++) {
            result = AppWhiteListManager.getInstance(context).checkCallerPermission(context, Binder.getCallingUid(), packageName, isNeedCheckSetting);
            if (result == null || result.type != AppWhiteListManager.CheckPermissionResult.ResultType.PENDING_ONLINE_WHITE_LIST_FETCHING) {
                break;
            }
        }
        if (result != null) {
            AccountLog.w(TAG, result.type.name());
            if (worker != null) {
                switch (result.type) {
                    case ALLOW:
                        return worker.onAllow(result);
                    default:
                        return worker.onError(result);
                }
            }
        }
        return null;
    }
}
