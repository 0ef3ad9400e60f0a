/*
 * Handles an allowed or refused white-list check, and its return value becomes the checker's
 * result.
 */
package com.xiaomi.account.service;

import app.whitelist.AppWhiteListManager;

public interface PermissionCallback {
    Object onAllowed(AppWhiteListManager.CheckResult result);
    Object onDenied(AppWhiteListManager.CheckResult checkResult);
}
