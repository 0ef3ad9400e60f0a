/*
 * Static wrappers around the market updater: checkUpdate initializes it and registers a result
 * listener, requestUpdate starts a check, and cancelMarketCheck cancels one.
 */
package com.xiaomi.account.upgrade;

import android.app.Application;

import common.Logger;

import market.MarketInit;
import market.MarketUpdateListener;
import market.MarketUpdateResult;
import market.MarketUpdater;

public abstract class ApkUpdateChecker {
    public static void cancelMarketCheck() {
        MarketUpdater.cancel();
    }

    /**
     * Registers the result listener but requests no check; ApkUpdateManager calls this once from
     * its constructor and triggers checks through requestUpdate.
     */
    public static void checkUpdate(Application context, ApkUpdateCheckListener listener) {
        MarketInit.init(context);
        MarketUpdater.setSilent(false);
        MarketUpdateListener marketUpdateListener = new MarketUpdateListener() {
            @Override
            public void onUpdateResult(int updateStatus, MarketUpdateResult result) {
                listener.onApkUpdateCheckResult(convertResult(updateStatus, result));
            }
        };
        MarketUpdater.setUpdateListener(marketUpdateListener);
    }

    /**
     * Builds ApkUpdateInfo only for status 0; any other status gives null, which callers treat as
     * no update.
     */
    private static ApkUpdateInfo convertResult(int updateStatus, MarketUpdateResult result) {
        Logger.log("MarketApkUpgrader", "checkUpdate>>>updateStatus=" + updateStatus);
        // 0 表示有可用更新
        if (updateStatus == 0) {
            return new ApkUpdateInfo(result.updateLog, result.versionName, result.versionCode, result.apkUrl, result.apkHash, result.apkSize, result.diffUrl, result.diffSize);
        }
        return null;
    }

    public static void requestUpdate(Application context) {
        MarketUpdater.checkUpdate(context, false);
    }
}
