/*
 * Process-wide holder of the latest update check result. The constructor registers a single
 * listener with ApkUpdateChecker. Each result is stored, reconciled with the saved prompt records,
 * passed to every listener added since the last result, and followed by a broadcast. addListener
 * queues a one-shot listener and requests a new check. isCanShowUpdateDialog uses the stored info,
 * the show count and the last show time to decide whether an automatic dialog may appear.
 */
package com.xiaomi.account.upgrade;

import android.util.Pair;

import com.xiaomi.account.XiaomiAccountApp;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import account.cloud.BuildInfo;
import account.cloud.PrefReminderHelper;

import common.Logger;

public class ApkUpdateManager {
    private static volatile ApkUpdateManager instance;

    private ApkUpdateInfo updateInfo;

    /**
     * One-shot listeners: the set is cleared after the next result is delivered, so callers must
     * add themselves again for later checks.
     */
    private final HashSet listeners = new HashSet<>();

    /**
     * Runs once per process through getInstance; it logs the installed version and registers the
     * result listener, but requests no check itself.
     */
    private ApkUpdateManager() {
        Pair<String, Integer> curVersionInfo = ApkUpdateHelper.getCurVersionInfo();

        Logger.log("AccountApkUpdateManager", "curVersionName=" + curVersionInfo.first + "   curVersionCode=" + curVersionInfo.second);

        ApkUpdateChecker.checkUpdate(XiaomiAccountApp.getApp(), new ApkUpdateCheckListener() {

            @Override
            public void onApkUpdateCheckResult(ApkUpdateInfo info) {
                Logger.log("AccountApkUpdateManager", "checkUpdate>>>updateStatus=" + info);
                updateInfo = info;
                // 没有更新的升级 或者已更新到最新版
                if (updateInfo == null) {
                    ApkUpdateHelper.clearUpdatePrefs();
                }
                // 已提示过的版本 和现在返回的升级要求不是同一个则本地数据有效性恢复
                else if (ApkUpdateHelper.getLastVersionCode() != updateInfo.versionCode) {
                    // saveLastVersionCode also wipes the show count and last show time, so the new
                    // version gets a fresh run of up to 7 automatic dialogs.
                    ApkUpdateHelper.saveLastVersionCode(updateInfo.versionCode);
                    // 升级提醒清空，确保通知中心再次提醒
                    PrefReminderHelper.clearReminder("un_read_type_apk_update");
                }

                // Every waiting listener receives the same info, which may be null.
                Iterator iterator = listeners.iterator();
                ApkUpdateCheckListener listener = null;
                while (iterator.hasNext()) {

                    listener = (ApkUpdateCheckListener) iterator.next();
                    listener.onApkUpdateCheckResult(updateInfo);
                }
                // 此次触发上报给所有等待者后就清除
                listeners.clear();
                ApkUpdateHelper.sendUpdateInfoChangedBroadcast();
            }
        });
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static ApkUpdateManager getInstance() {
        if (instance == null) {
            synchronized (ApkUpdateManager.class) {
                if (instance == null) {
                    instance = new ApkUpdateManager();
                }
            }
        }

        return instance;
    }

    public void addListener(ApkUpdateCheckListener listener) {
        // International builds neither add the listener nor request a check.
        if (BuildInfo.isInternationalBuild) {
            return;
        }

        // A null listener is skipped, but the check is still requested.
        if (listener != null) {
            listeners.add(listener);
        }
        // 把接口请求主动触发发出去
        ApkUpdateChecker.requestUpdate(XiaomiAccountApp.getApp());
    }

    public ApkUpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    /**
     * Returns the string "null" rather than null when no info is stored, so callers always get a
     * string.
     */
    public String getVersionName() {
        return updateInfo != null ? updateInfo.versionName : "null";
    }

    public boolean hasUpdateInfo() {
        return updateInfo != null;
    }

    /**
     * Checks run in this order: no info, the cap of 7 automatic showings, never shown, then the
     * next allowed time.
     */
    public boolean isCanShowUpdateDialog() {
        boolean isCanShowDialog = false;

        if (updateInfo == null) {
            Logger.log("AccountApkUpdateManager", "isCanShowUpdateDialog>>>update info is empty");
            return false;
        }
        Logger.log("AccountApkUpdateManager", "isCanShowUpdateDialog>>>versionCode=" + updateInfo.versionCode);

        final int dialogHasShowCount = ApkUpdateHelper.getDialogShowCount();
        // 最多自动弹出 7 次
        if (dialogHasShowCount >= 7) {
            Logger.log("AccountApkUpdateManager", "isCanShowUpdateDialog>>>max show count");
            return false;
        }

        long lastShowTime = ApkUpdateHelper.getLastShowTime();
        // 如果从来没弹出过则可以弹出
        if (lastShowTime <= 0L) {
            Logger.log("AccountApkUpdateManager", "isCanShowUpdateDialog>>>have not show");
            return true;
        }
        // 下次弹出时间为上次弹出隔天的早上 8:00
        Date lastDate = new Date(lastShowTime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(lastDate);
        // Calendar fields 11, 12, 13 and 6 are HOUR_OF_DAY, MINUTE, SECOND and DAY_OF_YEAR, so the
        // result is 08:00:00 on the day after the last show. A show at 07:00 allows the next one
        // at 08:00 the following day, 25 hours later, while a show at 22:00 allows it 10 hours
        // later; milliseconds carry over from the last show time.
        cal.set(11, 8);
        cal.set(12, 0);
        cal.set(13, 0);
        cal.add(6, 1);
        long nextShowTime = cal.getTime().getTime();
        long curTime = System.currentTimeMillis();
        // Also allowed when the stored lastShowTime lies ahead of now, as happens when the
        // stored time is ahead of the device clock.
        if (curTime >= nextShowTime || lastShowTime > curTime) {
            isCanShowDialog = true;
        }
        Logger.log("AccountApkUpdateManager", "isCanShowUpdateDialog>>>lastShowTime=" + lastShowTime
                + "  nextShowTime=" + nextShowTime
                + "  curTime=" + curTime
                + "  dialogHasShowCount=" + dialogHasShowCount
                + "   isCanShowDialog=" + isCanShowDialog);
        return isCanShowDialog;
    }

    public void removeListener(ApkUpdateCheckListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Cancels through ApkUpdateChecker; the dialog's update-now button calls this.
     */
    public void cancelCheck() {
        ApkUpdateChecker.cancelMarketCheck();
    }
}
