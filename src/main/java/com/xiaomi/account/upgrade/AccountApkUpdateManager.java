/*
 * Runs the self-update check through the market SDK's XiaomiUpdateAgent and decides when the
 * update dialog may appear on its own. The singleton's constructor registers the SDK listener;
 * beginCheckApkUpdate adds a caller's listener to a set and starts a check. When the SDK answers,
 * onCheckApkUpdateReturned stores the result and resets the persisted prompt state in
 * AccountApkUpdateHelper when the offered version changes or none is offered. It then notifies and
 * drops every queued listener and sends a broadcast. isCanAutoShowUpdateDialog later combines the
 * stored result, the show count and the last show time.
 */
package com.xiaomi.account.upgrade;

import android.util.Pair;

import com.market.sdk.UpdateResponse;
import com.market.sdk.XiaomiUpdateAgent;
import com.market.sdk.XiaomiUpdateListener;
import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.account.utils.MiuiBuild;
import com.xiaomi.account.utils.PrefReminderHelper;
import com.xiaomi.accountsdk.utils.AccountLog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class AccountApkUpdateManager {

    private static final String TAG = "AccountApkUpdateManager";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AccountApkUpdateManager sInstances;
    /**
     * Listeners are one-shot: each result goes to all of them and the set is then cleared; adding
     * the same listener twice keeps one entry.
     */
    final private HashSet<CheckUpdateResultListener> mListenerSet = new HashSet<>();

    /**
     * Null means no newer version is known: either no check has returned yet, or the last one
     * returned a status other than 0.
     */
    private AccountApkUpdateInfo mAccountApkUpdateInfo;

    public static AccountApkUpdateManager getInstance() {
        if (sInstances == null) {
            synchronized (AccountApkUpdateManager.class) {
                if (sInstances == null) {
                    sInstances = new AccountApkUpdateManager();
                }
            }
        }
        return sInstances;
    }

    private AccountApkUpdateManager() {
        Pair<String, Integer> curVersionInfo = AccountApkUpdateHelper.getCurVersionInfo();
        AccountLog.i(TAG, "curVersionName=" + curVersionInfo.first + "   curVersionCode=" + curVersionInfo.second);

        // The SDK listener is registered here, when the singleton is first built.
        XiaomiUpdateAgent.setUpdateAutoPopup(false);
        XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
                onCheckApkUpdateReturned(updateStatus, updateResponse);
            }
        });
    }


    //检测更新返回后的处理和回调
    private void onCheckApkUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
        AccountLog.i(TAG, "checkUpdate>>>updateStatus=" + updateStatus);
        // Cleared first so that status 1, and any other non-zero status, leaves no update info and
        // listeners receive null.
        mAccountApkUpdateInfo = null;
        // 0: 有新版本, 1: 没有新版本
        if (updateStatus == 0) {
            mAccountApkUpdateInfo = new AccountApkUpdateInfo(updateResponse);
            AccountLog.i(TAG, "checkUpdate>>>accountUpdateInfo:" + mAccountApkUpdateInfo);
            //如果新版本的versionCode 与 当前记录的versionCode不一致，就重置sp数据，再次进行记录
            if (AccountApkUpdateHelper.getLastVersionCode() != mAccountApkUpdateInfo.versionCode) {
                //重置sp数据
                AccountApkUpdateHelper.resetApkUpdateSpData(mAccountApkUpdateInfo.versionCode);

                //重置升级提醒入口的显示时间
                PrefReminderHelper.resetPrefReminderLastShowTime(
                        "un_read_type_apk_update");
            }
        } else if (updateStatus == 1) {
            // No newer version: all prompt state is dropped, including the stored version code, so
            // a later offer starts again from count 0.
            AccountApkUpdateHelper.clearSpData();
        }

        for (CheckUpdateResultListener listener : mListenerSet) {
            listener.onApkUpdateCheckResult(mAccountApkUpdateInfo);
        }
        // Cleared after notifying, so callers must pass a listener again for each check.
        mListenerSet.clear();

        //发送自定义广播
        AccountApkUpdateHelper.sendApkUpdateInfoChangedBroadcast();
    }

    /**
     * 开始检测版本更新，检测结果回调mListenerSet里面的CheckUpdateResultListener
     */
    public void beginCheckApkUpdate(CheckUpdateResultListener listener) {
        // On international builds no check runs and the listener is not stored, so it is never
        // called.
        if (MiuiBuild.IS_INTERNATIONAL_BUILD) {
            return;
        }
        if (listener != null) {
            mListenerSet.add(listener);
        }

        XiaomiUpdateAgent.update(XiaomiAccountApp.getApp(), false);
    }

    public AccountApkUpdateInfo getAccountApkUpdateInfo() {
        return mAccountApkUpdateInfo;
    }

    /**
     * 获取更新的apk版本号
     */
    public String getUpdateVersionName() {
        // Returns the string "null" rather than null when no update is known.
        return mAccountApkUpdateInfo != null ? mAccountApkUpdateInfo.versionName : "null";
    }

    /**
     * 是否检测有新的版本apk可更新,mAccountApkUpdateInfo不为空即为有升级信息
     */
    public boolean hasNewVersionApkToUpdate() {
        return mAccountApkUpdateInfo != null;
    }

    /**
     * 是否可以自动弹出更新对话框
     */
    public boolean isCanAutoShowUpdateDialog() {
        //没有可升级的apk
        if (mAccountApkUpdateInfo == null) {
            AccountLog.i(TAG, "isCanShowUpdateDialog>>>update info is empty");
            return false;
        }
        AccountLog.i(TAG, "isCanShowUpdateDialog>>>versionCode=" + mAccountApkUpdateInfo.versionCode);
        //提醒过的次数超过最大次数不再提醒
        int curShowDialogCount = AccountApkUpdateHelper.getCurShowDialogCount();
        // With a limit of 7, the eighth automatic show is refused; here the count grows only
        // through addUpdateDialogShowCount.
        if (curShowDialogCount >= AccountApkUpdateHelper.UPDATE_DIALOG_MAX_SHOW_COUNT) {
            AccountLog.i(TAG, "isCanShowUpdateDialog>>>max show count");
            return false;
        }

        //距离上次提醒没有到提醒的时间，当天不再提醒
        long dialogLastShowTime = AccountApkUpdateHelper.getUpdateDialogLastShowTime();
        // 0 is the stored default after a reset, so the first prompt for a new version is allowed
        // at once.
        if (dialogLastShowTime <= 0) {
            AccountLog.i(TAG, "isCanShowUpdateDialog>>>have not show");
            return true;
        }

        Date dialogLastShowDate = new Date(dialogLastShowTime);
        // Moves the last show to 08:00:00 of the same day and then one day ahead, so a show at
        // 07:00 on day D waits 25 hours, until D+1 at 08:00. These calls leave the milliseconds
        // unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dialogLastShowDate);
        calendar.set(Calendar.HOUR_OF_DAY, AccountApkUpdateHelper.UPDATE_DIALOG_CHECK_SHOW_HOUR_TIME_ON_DAY);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        //开始显示对话框的时间
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long nextShowTime = calendar.getTime().getTime();
        // Worked example. If the dialog was last shown on day D
        // at 21:30, the next show is D+1 at 08:00. At D 22:00 the gap is 10 h, so the dialog is
        // blocked. A last show time later than the current time means the stored time lies ahead
        // of the clock, and the dialog is allowed.
        long curTime = System.currentTimeMillis();
        //当前时间超过下次提醒的时间则提醒或者上次提醒的时间晚于当前时间则提醒
        boolean isCanShowDialog = curTime >= nextShowTime || curTime < dialogLastShowTime;

        AccountLog.i(TAG, "isCanShowUpdateDialog>>>" +
                "lastShowTime=" + dialogLastShowTime
                + "  nextShowTime=" + nextShowTime
                + "  curTime=" + curTime
                + "  dialogHasShowCount=" + curShowDialogCount
                + "   isCanShowDialog=" + isCanShowDialog);
        return isCanShowDialog;
    }


    public void updateApkNow() {
        XiaomiUpdateAgent.arrange();
    }

    /**
     * Removing only matters before the pending result arrives, since the set is emptied after each
     * callback.
     */
    public void removeCheckUpdateResultListener(CheckUpdateResultListener listener) {
        if (listener != null) {
            mListenerSet.remove(listener);
        }
    }

    public interface CheckUpdateResultListener {
        void onApkUpdateCheckResult(AccountApkUpdateInfo updateInfo);
    }

    /**
     * Immutable snapshot of the SDK's UpdateResponse fields, taken when a check returns status 0.
     */
    public static class AccountApkUpdateInfo {

        final public String updateLog;

        final public String versionName;

        final public int versionCode;

        final public String path;

        final public long apkSize;

        final public String apkHash;

        final public long diffSize;

        final public boolean matchLanguage;


        AccountApkUpdateInfo(UpdateResponse updateResponse) {
            this.updateLog = updateResponse.updateLog;
            this.versionName = updateResponse.versionName;
            this.versionCode = updateResponse.versionCode;
            this.path = updateResponse.path;
            this.apkSize = updateResponse.apkSize;
            this.apkHash = updateResponse.apkHash;
            this.diffSize = updateResponse.diffSize;
            this.matchLanguage = updateResponse.matchLanguage;
        }

        @Override
        public String toString() {
            return "AccountUpdateInfo{" +
                    "updateLog='" + updateLog + '\'' +
                    ", versionName='" + versionName + '\'' +
                    ", versionCode=" + versionCode +
                    ", path='" + path + '\'' +
                    ", apkSize=" + apkSize +
                    ", apkHash='" + apkHash + '\'' +
                    ", diffSize=" + diffSize +
                    ", matchLanguage=" + matchLanguage +
                    '}';
        }
    }
}
