/*
 * Shows a prompt for an account whose pass token has expired and that has no password, logs it
 * out, and then leads it through login and password setup. onCreate checks access, exits if there
 * is no account or local user data already marks a password, starts an online password check that
 * can close the screen early, and shows a dialog whose two buttons both start a LogoutController
 * logout. The logout callback either finishes or opens LoginActivity, depending on mOnlyLogout.
 * After a successful login, a broadcast receiver waits for the password query result and routes to
 * account settings or SetPasswordActivity. Every shown exit reports a false boolean result.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.account.StringIds;
import com.xiaomi.account.StyleIds;
import com.xiaomi.account.XiaomiAccountTaskService;
import com.xiaomi.account.logout.LogoutController;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.ExecutorUtil;

import broadcast.BroadcastUtils;

import common.AccessChecker;
import common.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import miuix.appcompat.app.AlertDialog;

public class PassTokenExpiredDialog extends AccountAuthenticatorActivity implements LogoutController.ActivityHost {
    private static final String TAG = "PassTokenExpiredDialog";
    /**
     * Request codes for the two child activities, matched in onActivityResult after
     * LogoutController has also seen the same result.
     */
    private static final int REQUEST_LOGIN = 16;
    private static final int REQUEST_SET_PASSWORD = 32;

    private AlertDialog mPassTokenExpiredDialog;
    private LogoutController mLogoutController;
    private BroadcastReceiver mPasswordResultReceiver;
    /**
     * Records which dialog button was pressed; it is written before startLogout and read by the
     * logout callback.
     */
    private boolean mOnlyLogout;

    @Override
    protected int getThemeIdForPhone() {
        return StyleIds.themePhone;
    }

    /**
     * Nulls the field after dismissing, so repeated calls do nothing and the onShow guard can tell
     * the dialog is gone.
     */
    private void dismissPassTokenExpiredDialog() {
        if (mPassTokenExpiredDialog != null) {
            mPassTokenExpiredDialog.dismiss();
            mPassTokenExpiredDialog = null;
        }
    }

    /**
     * Wraps the flag under AccountManager.KEY_BOOLEAN_RESULT for the authenticator response, then
     * finishes; each caller in this class passes false.
     */
    private void finishOnResult(boolean result) {
        Bundle data = new Bundle();
        data.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, result);
        setAccountAuthenticatorResult(data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed access check closes the screen without setting any authenticator result.
        if (!(new AccessChecker().check(this))) {
            finish();
            return;
        }

        final AccountManagerHelper amer = AccountManagerHelper.getInstance(
                getApplicationContext());
        final Account account = amer.getXiaomiAccount();
        if (account == null) {
            finishOnResult(false);
            return;
        }

        // User data is stored as a string, so only the exact text "true" counts; null or any other
        // value goes on to the online check.
        if (TextUtils.equals(amer.getUserData(account, "has_password"), String.valueOf(true))) {
            Logger.info(TAG, "has pwd user");
            finishOnResult(false);
            return;
        }

        // Runs alongside the dialog; if the server reports a password, the activity finishes while
        // the dialog may still be open.
        onlineCheckPwdState(account);

        // Callback given to the logout controller: the negative button leads to a plain finish,
        // the positive one opens login for the same service_id without starting account home.
        mLogoutController = new LogoutController(this, new Runnable() {
            public void run() {
                if (mOnlyLogout) {
                    finishOnResult(false);
                    return;
                }
                Intent intent = new Intent(PassTokenExpiredDialog.this, LoginActivity.class);
                intent.setPackage(getPackageName());
                intent.putExtra("service_id", getIntent().getStringExtra("service_id"));
                intent.putExtra("is_start_account_home", false);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
        });
        // The saved state is null on first launch and is passed through to the controller as is.
        mLogoutController.restoreState(savedInstanceState);

        if (mPassTokenExpiredDialog == null) {
            // Both buttons are built with null listeners; the real click handlers are attached in
            // onShow, once the button views exist, and each handler dismisses the dialog itself.
            mPassTokenExpiredDialog = new AlertDialog.Builder(
                    this).setTitle(
                    StringIds.passTokenExpiredTitle).setMessage(getString(StringIds.passTokenExpiredMessage,
                    account.name)).setPositiveButton(StringIds.positiveButton, null).setNegativeButton(
                    StringIds.negativeButton, null).setCancelable(false).setOnShowListener(
                    new DialogInterface.OnShowListener() {
                        public void onShow(DialogInterface dialog) {
                            // Guards against the show callback arriving after the dialog was
                            // already dismissed and cleared.
                            if (mPassTokenExpiredDialog == null) {
                                Logger.info(TAG,
                                        "dialog is null when showing, error, aborted");
                                return;
                            }
                            mPassTokenExpiredDialog.getButton(
                                    android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // The flag must be set before startLogout so the
                                            // logout callback reads the right branch.
                                            mOnlyLogout = false;
                                            dismissPassTokenExpiredDialog();
                                            mLogoutController.startLogout(PassTokenExpiredDialog.this);
                                        }
                                    });
                            mPassTokenExpiredDialog.getButton(
                                    android.app.AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            mOnlyLogout = true;
                                            dismissPassTokenExpiredDialog();
                                            mLogoutController.startLogout(PassTokenExpiredDialog.this);
                                        }
                                    });
                        }
                    }).create();
        }
        mPassTokenExpiredDialog.show();
    }

    /**
     * Submits the password query to the shared executor, then queues a second task that blocks on
     * its future, so neither task runs on the UI thread.
     */
    private void onlineCheckPwdState(Account account) {
        Callable<Boolean> runnable = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountManagerHelper.getInstance(getApplicationContext()).hasPassword(account, null);
            }
        };

        Future<Boolean>
            future = ExecutorUtil.getExecutor().submit(runnable);
        ExecutorUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean hasPwd = future.get();
                    // Skips finishing when the activity is already closing, for example after the
                    // user chose a button.
                    if (hasPwd && !isFinishing()) {
                        Logger.info(TAG, "online has pwd user");
                        finishOnResult(false);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The logout controller sees every result first; a cancelled logout is logged and the
            // request-code switch below still runs.
            mLogoutController.onActivityResult(this, requestCode, resultCode, data);
        } catch (LogoutController.LogoutCancelledException e) {
            Logger.info(TAG, e.getMessage());
        }

        // Request codes other than these two fall through with no action here.
        switch (requestCode) {
            case REQUEST_LOGIN:
                if (resultCode == RESULT_OK) {
                    // The receiver is registered before the query starts so the result broadcast
                    // cannot arrive unheard.
                    registerPasswordResultReceiver();
                    XiaomiAccountTaskService.startQueryUserPassword(this);
                    showLoadingDialog();
                } else {
                    finishOnResult(false);
                }
                break;
            case REQUEST_SET_PASSWORD:
                if (resultCode == RESULT_OK) {
                    toAccountHome();
                } else {
                    finishOnResult(false);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (mLogoutController != null) {
            mLogoutController.release();
            mLogoutController = null;
        }
        if (mPasswordResultReceiver != null) {
            unregisterReceiver(mPasswordResultReceiver);
            mPasswordResultReceiver = null;
        }
        dismissPassTokenExpiredDialog();
        dismissLoadingDialog();
        super.onDestroy();
    }

    private void registerPasswordResultReceiver() {
        mPasswordResultReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.xiaomi.action.USER_PASS_RESULT".equals(action)) {
                    boolean hasPassword =
                            intent.getBooleanExtra("has_password", false);
                    handlePasswordQueryResult(hasPassword);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.action.USER_PASS_RESULT");
        BroadcastUtils.registerReceiver(this, mPasswordResultReceiver, filter, false);
    }

    /**
     * Hides the loading dialog shown after login, then routes on the queried password state.
     */
    protected void handlePasswordQueryResult(boolean hasPassword) {
        dismissLoadingDialog();
        if (hasPassword) {
            toAccountHome();
        } else {
            toSetPassword();
        }
    }

    protected void toSetPassword() {
        Intent intent = new Intent(this, SetPasswordActivity.class);
        // Forwards all extras of the launching intent, including service_id, to the next screen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, REQUEST_SET_PASSWORD);
    }

    protected void toAccountHome() {
        Intent intent = AccountSettingsActivity.getAccountSettingsActivityIntent(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // Opens account settings and then ends this screen with a false result.
        finishOnResult(false);
    }
}
