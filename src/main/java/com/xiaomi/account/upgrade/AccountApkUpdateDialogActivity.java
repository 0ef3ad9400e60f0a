/*
 * Activity that shows a non-cancelable update dialog for the update info held by ApkUpdateManager,
 * then records that it was shown and reports it. onCreate reads the info and finishes at once if
 * there is none. Otherwise it builds a custom title with the version name, shows the dialog with
 * the update log, stores the show count and time through ApkUpdateHelper, and reports an expose
 * event. The later and now buttons each report a click and finish; now also starts the update and
 * cancels the pending check. A new intent swaps in fresh info and records another showing.
 */
package com.xiaomi.account.upgrade;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

import app.ui.ArrayIds;

import common.Logger;

import metrics.stats.StatTracker;

import account.cloud.MiuiIntentFlags;
import account.cloud.ThemeHelper;

public class AccountApkUpdateDialogActivity extends AppCompatActivity {

    private static final String TAG = "AccountApkUpdateDialogActivity";

    /**
     * Intent extra that tells whether the dialog was opened automatically; a missing extra counts
     * as automatic.
     */
    public static final String IS_AUTO_SHOW = "is_auto_show";
    private ApkUpdateInfo mAccountApkUpdateInfo;
    private AlertDialog mDialog;
    private boolean mIsAutoShow = true;
    private View mUpdateTitleMsgView;
    private TextView tv_version_name;

    /**
     * Inflated with no parent because the dialog takes it as its custom title;
     * updateApkUpdateShowInfo fills the version name view later.
     */
    private void initUpdateMsgView() {
        mUpdateTitleMsgView = LayoutInflater.from(this).inflate(LayoutRes.account_apk_update_title, null);
        tv_version_name = mUpdateTitleMsgView.findViewById(IdRes.update_version_name);

        TextView tv_desc = mUpdateTitleMsgView.findViewById(IdRes.update_title_desc);
        tv_desc.setText(StringIds.apk_update_title_desc);
    }

    /**
     * Only automatic openings add to the show count, while every opening updates the last show
     * time; ApkUpdateManager.isCanShowUpdateDialog reads both to cap and space automatic dialogs.
     */
    private void recordIsAutoShow(Intent intent) {
        mIsAutoShow = intent.getBooleanExtra(IS_AUTO_SHOW, true);
        // 如果是自动弹出的则要统计下弹出的次数
        if (mIsAutoShow) {
            ApkUpdateHelper.incrementDialogShowCount();
        }
        // 如果是自动弹出、或者手动触发，都记录一下最后展示的时间
        ApkUpdateHelper.saveLastShowTime();
        Logger.log(TAG, "recordIsAutoShow>>>isAutoShow=" + mIsAutoShow);
    }

    private void showDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, ArrayIds.dialog_theme);
        // The dialog is not cancelable, so back presses and outside taps do not dismiss it; the
        // user leaves through one of the two buttons, and each button finishes the activity.
        this.mDialog = dialogBuilder.setCustomTitle(mUpdateTitleMsgView).setCancelable(false).setMessage(mAccountApkUpdateInfo.updateLog).setNegativeButton(StringIds.apk_update_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                StatTracker tracker = StatTracker.getInstance();
                // The click report carries the stored show count and the offered version name.
                tracker.trackEvent("click", "593.66.0.1.20615", "type", ApkUpdateHelper.getDialogShowCount(), "version", mAccountApkUpdateInfo.versionName);
                finish();
            }
        }).setPositiveButton(StringIds.apk_update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                StatTracker tracker = StatTracker.getInstance();
                tracker.trackEvent("click", "593.66.0.1.20614", "type", ApkUpdateHelper.getDialogShowCount(), "version", mAccountApkUpdateInfo.versionName);
                // Starts the update, then cancels the pending update check through
                // ApkUpdateManager before closing.
                AccountApkUpdateManager.getInstance().updateApkNow();
                ApkUpdateManager.getInstance().cancelCheck();
                finish();
            }
        }).create();
        this.mDialog.show();
    }

    /**
     * Starts this activity from another one; showByAuto becomes the IS_AUTO_SHOW extra that
     * recordIsAutoShow reads.
     */
    public static void startActivity(Activity activity, boolean showByAuto) {
        Intent intent = new Intent(activity, AccountApkUpdateDialogActivity.class);
        MiuiIntentFlags.setForceSplitFlag(intent);
        intent.putExtra(IS_AUTO_SHOW, showByAuto);
        activity.startActivity(intent);
    }

    private void updateApkUpdateShowInfo() {
        tv_version_name.setText(mAccountApkUpdateInfo.versionName);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ThemeHelper.applyTheme(this);

        // The info is null until a check result with an update has arrived, and in that case
        // nothing is shown.
        mAccountApkUpdateInfo = ApkUpdateManager.getInstance().getUpdateInfo();
        if (mAccountApkUpdateInfo == null) {
            Logger.log(TAG, "empty update info");
            finish();
            return;
        }
        initUpdateMsgView();
        updateApkUpdateShowInfo();
        showDialog();
        // recordIsAutoShow must run before the expose event so that mIsAutoShow reflects the
        // intent and the reported count already includes this showing.
        recordIsAutoShow(getIntent());
        // 曝光事件上报
        StatTracker tracker = StatTracker.getInstance();
        tracker.trackEvent("expose", "593.66.0.1.20613",
                "ref_tip", mIsAutoShow ? "auto" : "click",
                "type", ApkUpdateHelper.getDialogShowCount(),
                "version", mAccountApkUpdateInfo.versionName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity; mDialog is still
        // null when onCreate finished early.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(TAG, "onNewIntent>>>");
        ApkUpdateInfo tempInfo = ApkUpdateManager.getInstance().getUpdateInfo();
        // With no info, the current dialog stays as it is and nothing is recorded.
        if (tempInfo == null) {
            Logger.log(TAG, "onNewIntent>>>tempInfo is empty");
            return;
        }
        mAccountApkUpdateInfo = tempInfo;
        recordIsAutoShow(intent);
        updateApkUpdateShowInfo();
    }
}
