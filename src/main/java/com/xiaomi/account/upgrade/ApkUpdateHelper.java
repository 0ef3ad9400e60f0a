/*
 * Keeps the update prompt records in one preferences file: how many times the dialog was shown
 * automatically, the version code last prompted, and the last show time. saveLastVersionCode wipes
 * the file before writing, so the count and time restart for each new version. It also reads the
 * installed app's version and broadcasts that the update info changed.
 */
package com.xiaomi.account.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.accountsdk.account.XMPassportSettings;

import account.cloud.SharedPrefsUtils;

import common.Logger;

public abstract class ApkUpdateHelper {

    /**
     * 增加弹框已展示次数
     */
    public static void incrementDialogShowCount() {
        // Stores the current count plus one; the log prints the count before the increment, for
        // example 2 when it becomes 3.
        int curShowTotal = getDialogShowCount();
        SharedPrefsUtils.putValue("sp_name_account_apk_update",
                "account_apk_update_dialog_has_show_count",
                curShowTotal + 1);
        Logger.log("AccountApkUpdateHelper", "saveUpdateDialogShowStatus>>>curShowTotal=" + curShowTotal);
    }

    /**
     * 清除升级提醒相关的所有历史数据
     */
    public static void clearUpdatePrefs() {
        SharedPrefsUtils.clearPrefs("sp_name_account_apk_update");
    }

    /**
     * @return 总计已弹出了几次更新弹框
     */
    public static int getDialogShowCount() {
        return SharedPrefsUtils.getInt("sp_name_account_apk_update", "account_apk_update_dialog_has_show_count", 0);
    }

    /**
     * @return 本地当前已安装 apk 的版本
     * @see PackageManager#getPackageInfo(String, int)
     */
    public static Pair getCurVersionInfo() {
        Context baseContext = XiaomiAccountApp.getApp();
        PackageManager packageManager = baseContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(baseContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("AccountApkUpdateHelper", "getCurVersionInfo>>>get package info failed");
        }
        // If the lookup fails, packageInfo stays null and the raw Pair falls back to "NUL" and -1;
        // ApkUpdateManager reads the result as Pair<String, Integer>.
        return new Pair(packageInfo != null ? packageInfo.versionName : "NUL", packageInfo != null ? packageInfo.versionCode : -1);
    }

    /**
     * @return 上次提示过升级更新的版本 versionCode
     */
    public static int getLastVersionCode() {
        return SharedPrefsUtils.getInt("sp_name_account_apk_update", "account_apk_update_dialog_last_version_code", 0);
    }

    /**
     * @return 上次提示过升级更新的时间 如果从来没有那么返回 0L
     */
    public static long getLastShowTime() {
        // Defaults to 0 when the value is absent, which isCanShowUpdateDialog reads as never
        // shown.
        return SharedPrefsUtils.getLong2("sp_name_account_apk_update",
                "account_apk_update_dialog_last_show_time",
                0L);
    }

    /**
     * Wiping first also resets the show count and the last show time, so a new version starts with
     * a fresh cap on automatic dialogs.
     */
    public static void saveLastVersionCode(int lastVersionCode) {
        // 先清除旧版本的所有记录
        SharedPrefsUtils.clearPrefs("sp_name_account_apk_update");
        SharedPrefsUtils.putValue("sp_name_account_apk_update",
                "account_apk_update_dialog_last_version_code",
                lastVersionCode);
    }

    /**
     * 存储本次提示最后的展示时间点
     */
    public static void saveLastShowTime() {
        SharedPrefsUtils.putValue("sp_name_account_apk_update",
                "account_apk_update_dialog_last_show_time", System.currentTimeMillis());
    }

    /**
     * ApkUpdateManager sends this broadcast after each check result has been delivered to its
     * listeners.
     */
    public static void sendUpdateInfoChangedBroadcast() {
        Intent intent = new Intent("com.xiaomi.account.account_apk_update_info_changed");
        XMPassportSettings.getApplicationContext().sendBroadcast(intent);
    }
}
