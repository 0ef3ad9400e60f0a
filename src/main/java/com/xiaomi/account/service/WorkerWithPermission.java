/*
 * Callback that receives the permission check result and produces the caller's return value.
 */
package com.xiaomi.account.service;

import com.xiaomi.passport.appwhitelist.AppWhiteListManager;

public interface WorkerWithPermission<TResult> {
    TResult onAllow(AppWhiteListManager.CheckPermissionResult result);

    TResult onError(AppWhiteListManager.CheckPermissionResult result);
}
