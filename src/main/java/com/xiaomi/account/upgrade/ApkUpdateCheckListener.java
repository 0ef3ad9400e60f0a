/*
 * Callback for one update check result; info is null when the check reports no available update.
 */
package com.xiaomi.account.upgrade;

public interface ApkUpdateCheckListener {
    void onApkUpdateCheckResult(ApkUpdateInfo info);
}
