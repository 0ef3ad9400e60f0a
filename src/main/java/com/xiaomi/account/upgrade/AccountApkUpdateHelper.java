/*
 * Static helpers behind the self-update prompt: they read the installed version, send the
 * update-info-changed broadcast, and keep prompt state in the preferences file
 * sp_name_account_apk_update. That file holds the version code last offered, how often the dialog
 * has been shown for it, and when it was last shown. AccountApkUpdateManager resets the file when
 * a different version or no version is offered, and reads the count and time to decide whether the
 * dialog may open again.
 */
package com.xiaomi.account.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.account.utils.SharedPreferencesHelper;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.utils.AccountLog;

public class AccountApkUpdateHelper {
    private static final String TAG = "AccountApkUpdateHelper";

    //账号apk更新信息变化时发送的自定义广播
    public static final String BC_ACCOUNT_APK_UPDATE_INFO_CHANGED =
            "com.xiaomi.account.account_apk_update_info_changed";

    // update Sp keys
    private static final String SP_KEY_INT_DIALOG_LAST_VERSION_CODE = "account_apk_update_dialog_last_version_code";
    /**
     * Number of times the dialog has been shown for the version code stored under the key above.
     */
    private static final String SP_KEY_INT_DIALOG_HAS_SHOW_COUNT = "account_apk_update_dialog_has_show_count";
    /**
     * Wall-clock time in milliseconds of the last dialog show.
     */
    private static final String SP_KEY_LONG_DIALOG_LAST_SHOW_TIME = "account_apk_update_dialog_last_show_time";

    // 每天几点检测显示自更新对话框
    public static final int UPDATE_DIALOG_CHECK_SHOW_HOUR_TIME_ON_DAY = 8;
    // 对上次检测时间偏差容错处理，一天时间内的偏差误差忽略不计入
    public static final int UPDATE_DIALOG_CHECK_SHOW_FAULT_TOLERANT_TIME = 1000 * 60 * 60 * 24;
    // 自更新对话框最多显示次数
    public static final int UPDATE_DIALOG_MAX_SHOW_COUNT = 7;

    /**
     * Sent through the application context with no target package, permission or extras; it only
     * signals that the update info may have changed.
     */
    public static void sendApkUpdateInfoChangedBroadcast(){
        Intent intent = new Intent(AccountApkUpdateHelper.BC_ACCOUNT_APK_UPDATE_INFO_CHANGED);
        XMPassportSettings.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * @return 当前版本号和versionCode
     */
    public static Pair<String, Integer> getCurVersionInfo(){
        Context context = XiaomiAccountApp.getApp();
        String curVersionName;
        int curVersionCode;

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;

            AccountLog.e(TAG, "getCurVersionInfo>>>get package info failed");
        }
        // If the package lookup fails, the result is ("NUL", -1) rather than null, so callers
        // always get a Pair.
        curVersionName = packageInfo == null ? "NUL" : packageInfo.versionName;
        curVersionCode = packageInfo == null ? -1 : packageInfo.versionCode;
        return new Pair<>(curVersionName, curVersionCode);
    }
    /*    ------------------------------------------------Sp -------------------------------------------*/
    public static void addUpdateDialogShowCount(){
        // Read then write: stores the old count plus one, while the log line shows the count
        // before the increment.
        int curShowDialogCount = getCurShowDialogCount();
        SharedPreferencesHelper.putData("sp_name_account_apk_update",
                AccountApkUpdateHelper.SP_KEY_INT_DIALOG_HAS_SHOW_COUNT,
                curShowDialogCount + 1);
        AccountLog.e(TAG, "saveUpdateDialogShowStatus>>>curShowTotal=" + curShowDialogCount);
    }
    public static int getCurShowDialogCount(){
        // 0 when nothing is stored, for example right after a reset.
        return SharedPreferencesHelper.getInt(
                "sp_name_account_apk_update",
                AccountApkUpdateHelper.SP_KEY_INT_DIALOG_HAS_SHOW_COUNT,
                0);
    }
    public static void saveUpdateDialogLastShowTime(){
        SharedPreferencesHelper.putData("sp_name_account_apk_update",
                SP_KEY_LONG_DIALOG_LAST_SHOW_TIME,
                System.currentTimeMillis());
    }
    public static long getUpdateDialogLastShowTime(){
        // 0 when never stored; the manager treats 0 or less as never shown.
        return SharedPreferencesHelper.getLong("sp_name_account_apk_update",
                SP_KEY_LONG_DIALOG_LAST_SHOW_TIME,
                0L);
    }
    public static void resetApkUpdateSpData(int newVersionCode){
        // Clearing first drops the show count and last show time, so a new version starts at count
        // 0 with no show time before its code is recorded.
        SharedPreferencesHelper.clearData("sp_name_account_apk_update");
        SharedPreferencesHelper.putData("sp_name_account_apk_update",
                SP_KEY_INT_DIALOG_LAST_VERSION_CODE,
                newVersionCode);
    }
    public static int getLastVersionCode(){
        return SharedPreferencesHelper.getInt("sp_name_account_apk_update",
                SP_KEY_INT_DIALOG_LAST_VERSION_CODE,
                0);
    }
    public static void clearSpData(){
        // Also drops the stored version code, so getLastVersionCode returns 0 until the next
        // reset.
        SharedPreferencesHelper.clearData("sp_name_account_apk_update");
    }


}
