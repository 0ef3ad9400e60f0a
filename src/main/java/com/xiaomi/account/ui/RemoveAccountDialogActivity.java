/*
 * Removes the signed-in account behind a non-cancelable loading dialog, optionally turning off
 * device finding first, and reports the outcome through the activity result. onCreate shows the
 * dialog and requires the need_turn_off_find_device extra. startRemoveAccount then builds a
 * DeviceQueryResults task whose source, RemoveAccountTask, does the work on ExecutorUtil's
 * executor and returns a Pair of result code and message. The callback maps that code either to
 * cleanup and RESULT_OK, or to an error dialog whose dismissal finishes with RESULT_CANCELED.
 * mLoadingDialog and mRemoveAccountTask hold the state shared by these steps and are torn down in
 * onDestroy.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.FragmentTransaction;

import com.xiaomi.account.StringIds;
import com.xiaomi.account.logout.AccountLogout;
import com.xiaomi.account.sns.lib.SNSPlatform;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.ui.SimpleDialogFragment;
import com.xiaomi.passport.utils.ExecutorUtil;

import base.CommonResource;

import account.cloud.BuildInfo;
import account.cloud.PrefReminderHelper;
import account.cloud.ThemeHelper;
import account.tasks.DeviceQueryResults;

import cloud.galrinex.FindDeviceDepend;

import common.Logger;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

import melritec.MelriTecHelper;

import snslogin.SnsLoginHelper;

public class RemoveAccountDialogActivity extends AppCompatActivity {
    public static final String TAG = "RemoveAccountDialogActivity";
    private static final String EXTRA_BOOL_NEED_TURN_OFF_FIND_DEVICE = "need_turn_off_find_device";
    private static final String EXTRA_BUNDLE_REMOVE_ACCOUNT_BROADCAST_EXTRAS = "remove_account_broadcast_extras";
    /**
     * Internal codes passed from RemoveAccountTask.run to the callback's switch; any other value
     * lands in the unknown-error branch.
     */
    private static final int RESULT_SUCCEED = 0;
    private static final int RESULT_REMOVE_ACCOUNT_FAILED = 1;
    private static final int RESULT_TURN_OFF_FIND_DEVICE_FAILED = 2;
    private SimpleDialogFragment mLoadingDialog;
    private DeviceQueryResults mRemoveAccountTask;

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            Logger.log(TAG, "dismiss dialog");
            mLoadingDialog.dismissAllowingStateLoss();
            mLoadingDialog = null;
        }
    }

    /**
     * Turns the outcome into the activity result: true gives RESULT_OK and false gives
     * RESULT_CANCELED.
     */
    private void finish(boolean isSucceed) {
        setResult(isSucceed ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    /**
     * Dismisses the loading dialog first so only the error is visible. The activity finishes with
     * a failure result when the error dialog is dismissed, whether through its OK button or
     * otherwise.
     */
    private void showErrorDialog(int titleId, String msg) {
        dismissLoadingDialog();
        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish(false);
                    }
                })
                .create()
                .show();
    }

    private void showLoadingDialog() {
        dismissLoadingDialog();
        mLoadingDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                .setMessage(getString(StringIds.remove_account_tip))
                .setCancelable(false)
                .create();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(mLoadingDialog, "loading");
        // Committed allowing state loss, like the dismissal, so showing or hiding the dialog does
        // not fail when the activity state has already been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        // The loading dialog appears before the extra is checked, so a launch without the extra
        // shows it briefly and then finishes with RESULT_CANCELED.
        showLoadingDialog();
        Intent intent = getIntent();
        if (!intent.hasExtra(EXTRA_BOOL_NEED_TURN_OFF_FIND_DEVICE)) {
            Logger.log(TAG, "no extra need_turn_off_find_device");
            finish(false);
            return;
        }
        startRemoveAccount(intent.getBooleanExtra(EXTRA_BOOL_NEED_TURN_OFF_FIND_DEVICE, false),
                intent.getBundleExtra(EXTRA_BUNDLE_REMOVE_ACCOUNT_BROADCAST_EXTRAS));
    }

    @Override
    protected void onDestroy() {
        // Cancels any task still held and drops the loading dialog before the activity goes away.
        if (mRemoveAccountTask != null) {
            mRemoveAccountTask.cancel();
            mRemoveAccountTask = null;
        }
        dismissLoadingDialog();
        super.onDestroy();
    }

    public void startRemoveAccount(
            boolean turnOffFindDevice,
            Bundle broadcastExtras) {
        // A repeated call cancels the task still held before replacing it, so this activity keeps
        // at most one removal task.
        if (mRemoveAccountTask != null) {
            mRemoveAccountTask.cancel();
        }
        Context context = getApplicationContext();
        Resources resources = getResources();
        getSupportFragmentManager();
        Account account = AccountManagerHelper.getInstance(context).getAccount();
        // With no account there is nothing to remove, so this case counts as success and finishes
        // with RESULT_OK.
        if (account == null) {
            Logger.log(TAG, "no account, and finish");
            finish(true);
            return;
        }
        mRemoveAccountTask = new DeviceQueryResults.RecommendTaskBuilder()
                .setSource(new RemoveAccountTask(getApplicationContext(), account, turnOffFindDevice, broadcastExtras))
                .setCallback(new DeviceQueryResults.RecommendCallback<Pair<Integer, String>>() {
                    @Override
                    public void run(Pair<Integer, String> result) {
                        handleResult(result);
                    }

                    public void handleResult(Pair<Integer, String> result) {
                        // A null result, or one that arrives after the activity has begun
                        // finishing, is ignored.
                        if (result == null || isFinishing()) return;
                        int resultCode = result.first;
                        String resultMsg = null;
                        switch (resultCode) {
                            case RESULT_SUCCEED:
                                // On success the reminder preferences and MelriTecHelper records
                                // are cleared. On an international build SnsLoginHelper.bindSns is
                                // also called for one platform before the activity finishes with
                                // RESULT_OK.
                                PrefReminderHelper.clearReminderPrefs();
                                MelriTecHelper.clearAllRecords();
                                if (BuildInfo.isInternationalBuild) {
                                    SnsLoginHelper.bindSns(context, SNSPlatform.GOOGLE, "passportapi");
                                }
                                finish(true);
                                return;
                            case RESULT_REMOVE_ACCOUNT_FAILED:
                                resultMsg = resources
                                        .getString(StringIds.remove_account_error_message);
                                break;
                            case RESULT_TURN_OFF_FIND_DEVICE_FAILED:
                                // Shows the message supplied by the find-device step under its own
                                // title, bypassing the empty-message check below.
                                showErrorDialog(
                                        StringIds.turn_off_find_device_error_title,
                                        result.second);
                                return;
                            default:
                                resultMsg = resources
                                        .getString(CommonResource.unknown_error_content);
                                break;
                        }
                        // Both remaining branches set a resource string, so this shows the removal
                        // error dialog whenever that string is non-empty.
                        if (!TextUtils.isEmpty(resultMsg)) {
                            showErrorDialog(
                            StringIds.remove_account_error_title, resultMsg);
                        }
                    }
                })
                .build();
        mRemoveAccountTask.executeOnExecutor(ExecutorUtil.getExecutor());
    }

    /**
     * Runs on the executor and uses only the application context and the values captured at
     * construction, never the activity itself.
     */
    private static class RemoveAccountTask implements DeviceQueryResults.RecommendSource {
        private final Context context;
        private final Account account;
        private final boolean findDeviceFlag;
        private final Bundle broadcastExtras;

        public RemoveAccountTask(
                Context context,
                Account account,
                boolean findDeviceFlag,
                Bundle broadcastExtras) {
            this.context = context;
            this.account = account;
            this.findDeviceFlag = findDeviceFlag;
            this.broadcastExtras = broadcastExtras;
        }

        private Pair<Boolean, String> turnOffFindDevice(Context context) {
            Pair<Boolean, String> result = FindDeviceDepend.closeFindDevice(context);
            // A null answer from FindDeviceDepend.closeFindDevice is treated as success with no
            // message.
            if (result != null) {
                return result;
            } else {
                return new Pair<>(true, null);
            }
        }

        @Override
        public Pair run() {
            if (findDeviceFlag) {
                Logger.log(TAG, "turnOffFindDevice");
                Pair<Boolean, String> turnOffResult = turnOffFindDevice(context);
                // Removal stops here when turning off device finding fails, and the account is
                // left in place.
                if (!turnOffResult.first) {
                    Logger.log(TAG, "turnOffFindDevice error");
                    return new Pair<>(RESULT_TURN_OFF_FIND_DEVICE_FAILED, turnOffResult.second);
                }
            }

            // Reached only when device finding was not requested or was turned off. The broadcast
            // is sent before removeAccount runs, even if removal then fails.
            context.sendBroadcast(new Intent("miui.intent.action.ACTION_IMPORT_SINA_WEIBO_CANCELED"));
            if (!AccountLogout.removeAccount(context, account, "deviceinfo", broadcastExtras)) {
                return new Pair<>(RESULT_REMOVE_ACCOUNT_FAILED, null);
            }
            return new Pair<>(RESULT_SUCCEED, null);
        }
    }
}
