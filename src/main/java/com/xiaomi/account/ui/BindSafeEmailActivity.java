/*
 * Gates the bind-email input screen behind identity verification. onCreate checks access and the
 * signed-in account, then shows InputBindEmailFragment at once, restores saved progress, or starts
 * doIdentityAuth. doIdentityAuth runs an IdentityAuthTask on a shared executor. Its callback
 * either shows the fragment, finishes with a toast, hands a server error to
 * PassThroughErrorHandler, or opens a notification screen whose result returns through
 * onActivityResult. Two flags, saved in onSaveInstanceState, keep a recreated activity from
 * starting verification a second time.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.data.NotificationAuthResult;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.EventStatHelper;
import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.passport.utils.SystemHelper;

import common.AccessChecker;
import common.Logger;
import account.tasks.IdentityAuthTask;
import account.cloud.ToastUtils;
import u6.IdentityAuthType;

public class BindSafeEmailActivity extends BaseActivity {
    private static final String TAG = "BindSafeEmailActivity";
    public static final String COME_FROM = "come_from";
    /**
     * Bundle keys under which onSaveInstanceState stores the two progress flags for onCreate to
     * read back.
     */
    private static final String KEY_BOOL_WAITING_IDENTITY_AUTH = "waiting_identity_auth";
    private static final String KEY_BOOL_IDENTITY_AUTH_SUCCESS = "identity_auth_success";
    /**
     * Request code that lets onActivityResult recognise the notification verification result.
     */
    private static final int REQUEST_PASSPORT_IDENTITY = 32;
    private static final long ONE_DAY_IN_MILLIS = 24 * 3600 * 1000;

    private Account mAccount;
    /**
     * True while the notification screen is open, so a recreated activity waits for its result
     * instead of starting a new task.
     */
    private boolean mWaitingIdentityAuth = false;
    /**
     * True once verification led to the fragment; restoring it keeps a recreated activity from
     * verifying again.
     */
    private boolean mIdentityAuthSuccess = false;
    /**
     * Non-null only while a task is in flight; doIdentityAuth uses it as a re-entry guard and
     * onDestroy cancels it.
     */
    private IdentityAuthTask mGetIdentityUrlTask;

    private void gotoInputBindEmailFragment() {
        // The fragment receives this activity's intent extras unchanged.
        SystemHelper.addFragment(this, InputBindEmailFragment.newInstance(getIntent()
                .getExtras()), true);
    }

    /**
     * Every callback of the task calls this first; clearing the field allows a later
     * doIdentityAuth call.
     */
    private void onIdentityAuthFinish() {
        dismissFullScreenLoadingDialog();
        mGetIdentityUrlTask = null;
    }

    public void doIdentityAuth() {
        if (mGetIdentityUrlTask != null) {
            return;
        }

        showFullScreenLoadingDialog();

        // Token kept in the account's user data; onActivityResult overwrites it after notification
        // verification.
        String identityAuthToken = AccountManagerHelper.get(this)
                .getUserData(mAccount, "identity_auth_token");

        mGetIdentityUrlTask = new IdentityAuthTask(this, identityAuthToken,
                IdentityAuthType.SEND_EMAIL_ACTIVATE_MESSAGE, new
                IdentityAuthTask.IdentityAuthCallback() {
                    @Override
                    public void onFailed(final int errorCode) {
                        // Failure shows a toast for the error code and closes the screen.
                        onIdentityAuthFinish();
                        ToastUtils.showToast(errorCode);
                        finish();
                        EventStatHelper.recordEvent(923576006);
                    }

                    @Override
                    public void onSuccess() {
                        onIdentityAuthFinish();
                        gotoInputBindEmailFragment();
                        mIdentityAuthSuccess = true;
                    }

                    @Override
                    public void onPassThroughError(PassThroughErrorInfo passThroughErrorInfo) {
                        onIdentityAuthFinish();
                        // Unlike onFailed, this path leaves the activity open and lets the handler
                        // act on the error.
                        PassThroughErrorHandler.handle(BindSafeEmailActivity.this, passThroughErrorInfo);
                        EventStatHelper.recordEvent(923576006);
                    }

                    @Override
                    public void onNotificationRequired(String url) {
                        onIdentityAuthFinish();
                        Intent intent = AccountManagerHelper.get(BindSafeEmailActivity
                                .this).newNotificationIntent("passportapi", url, null, null);
                        // The notification screen receives the account name and pass token along
                        // with the url.
                        intent.putExtra("userId", mAccount.name);
                        intent.putExtra("passToken", AccountManagerHelper.get(BindSafeEmailActivity
                                .this).getPassToken(mAccount));
                        startActivityForResult(intent, REQUEST_PASSPORT_IDENTITY);
                        mWaitingIdentityAuth = true;
                    }
                });

        mGetIdentityUrlTask.executeOnExecutor(ExecutorUtil.getExecutor());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PASSPORT_IDENTITY) {
            // Cleared for every outcome, so a later recreation does not keep waiting.
            mWaitingIdentityAuth = false;
            // A cancelled screen or a missing result intent closes the activity.
            if (resultCode == RESULT_OK && data != null) {
                NotificationAuthResult notificationAuthResult = (NotificationAuthResult)
                        data.getParcelableExtra("notification_auth_end");
                if (notificationAuthResult == null) {
                    Logger.log(TAG, "result is empty");
                    finish();
                    return;
                }
                String vToken = notificationAuthResult.identityAuthToken;
                // Saves the new token so a later doIdentityAuth call reads it.
                AccountManagerHelper.get(BindSafeEmailActivity.this)
                        .setUserData(mAccount, "identity_auth_token", vToken);
                gotoInputBindEmailFragment();
                mIdentityAuthSuccess = true;
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!new AccessChecker().check(this)) {
            finish();
            return;
        }

        // Without an account there is nothing to verify, so the screen closes.
        mAccount = AccountManagerHelper.get(this).getXiaomiAccount();
        if (mAccount == null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        // A caller can mark verification as already done; this branch shows the fragment without
        // restoring the flags or running a task.
        boolean identityAuthSuccess = intent.getBooleanExtra("extra_identity_auth_success", false);
        Logger.log(TAG, "identityAuthSuccess=" + identityAuthSuccess);
        if (identityAuthSuccess) {
            gotoInputBindEmailFragment();
        } else {
            // With a saved success flag, nothing runs; with a saved waiting flag, the activity
            // waits for onActivityResult; on a fresh start, or with both flags false, verification
            // begins.
            boolean restoredIdentitySuccess = savedInstanceState != null
                    && savedInstanceState.getBoolean(KEY_BOOL_IDENTITY_AUTH_SUCCESS);
            mIdentityAuthSuccess = restoredIdentitySuccess;
            if (restoredIdentitySuccess) {
                mWaitingIdentityAuth = false;
            } else {
                boolean restoredWaitingIdentityAuth = savedInstanceState != null
                        && savedInstanceState.getBoolean(KEY_BOOL_WAITING_IDENTITY_AUTH);
                mWaitingIdentityAuth = restoredWaitingIdentityAuth;
                if (!restoredWaitingIdentityAuth) {
                    doIdentityAuth();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any task still running and drops the reference when the activity goes away.
        if (mGetIdentityUrlTask != null) {
            mGetIdentityUrlTask.cancelTask();
            mGetIdentityUrlTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume because the account may be removed while the screen is in the
        // background.
        if (AccountManagerHelper.get(this).getXiaomiAccount() == null) {
            Logger.log(TAG, "no xiaomi account");
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both flags are written before super so they are in the bundle that onCreate receives.
        outState.putBoolean(KEY_BOOL_WAITING_IDENTITY_AUTH, mWaitingIdentityAuth);
        outState.putBoolean(KEY_BOOL_IDENTITY_AUTH_SUCCESS, mIdentityAuthSuccess);
        super.onSaveInstanceState(outState);
    }
}
