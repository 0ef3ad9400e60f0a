/*
 * Checks the binder caller's uid against the app white list for a service id, runs the matching
 * callback and returns whatever that callback returns.
 */
package com.xiaomi.account.service;

import android.content.Context;
import android.os.Binder;

import app.whitelist.AppWhiteListManager;

import common.Logger;

public abstract class PermissionCheckHelper {
    /**
     * Must run inside an incoming binder call, since the uid comes from Binder.getCallingUid. A
     * result still pending after the second check goes to onDenied. Null is returned without any
     * callback when the check yields null or no callback is given.
     */
    public static Object checkAppPermission(Context context, String sid, PermissionCallback callback, boolean checkPending) {
        AppWhiteListManager.CheckResult result = null;
        // checks once more while the online white list is still being fetched
        for (int i = 0; i < 2; i++) {
            result = AppWhiteListManager.getInstance(context).checkCallerAllowPending(context, Binder.getCallingUid(), sid, checkPending);
            if (result == null || AppWhiteListManager.CheckResult.Status.PENDING_ONLINE_WHITE_LIST_FETCHING != result.status) {
                break;
            }
        }
        if (result != null) {
            Logger.log("AppPermissionChecker", result.status.name());
            if (callback != null) {
                switch (result.status) {
                    case ALLOW:
                        return callback.onAllowed(result);
                    default:
                        return callback.onDenied(result);
                }
            }
        }

        return null;
    }
}
