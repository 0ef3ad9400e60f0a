/*
 * Finishes a quick login after a subclass has obtained an AccountInfo. onLoginSuccess takes one of
 * three routes: it finishes directly, it starts auth at once, or it first fetches pre-login pages
 * with LogoutPrePagesTask and walks through them with LoginLogoutRequestPageController before
 * starting auth. finishLogin stores the account info, hands the authenticator result back, sets
 * RESULT_OK and closes the activity. Risk errors go through AuthRiskControl, and this fragment
 * receives the outcome as its callback. The in-flight task, request, dialog, controller and risk
 * handler are kept in fields so that onDestroy can cancel them, and the controller and risk state
 * are saved and restored across recreation.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.account.StringIds;
import com.xiaomi.account.logout.LoginLogoutRequestPageController;
import com.xiaomi.account.logout.RequestForResultPage;
import com.xiaomi.account.provider.XiaomiAccountLogoutPageProvider;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.uicontroller.UiController;
import com.xiaomi.passport.uicontroller.UiControllers;
import com.xiaomi.passport.utils.DeviceIdHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import task.AccountInfoTask;
import account.cloud.LoginErrorDialog;
import account.error.ServerResponseException;
import common.Logger;
import miuix.appcompat.app.AlertDialog;
import account.risk.AuthRiskControl;
import account.tasks.LogoutPrePagesTask;

public abstract class QuickLoginBaseFragment extends SecurityVerifyFragment implements LoginLogoutRequestPageController.ActivityStarter, AuthRiskControl.AuthRiskCallback {
    /**
     * When true, onLoginSuccess starts auth directly instead of fetching pre-login pages.
     */
    protected boolean skipLoginPrePage;
    /**
     * When true, onLoginSuccess skips auth and the page flow and calls finishLogin straight away.
     */
    protected boolean verifyOnly;
    protected String title;
    /**
     * Defaults to passportapi when the argument is absent, and is prefixed to error messages only
     * when showServiceId is set.
     */
    protected String serviceId;
    protected boolean showServiceId;
    protected Account account;
    private AuthRiskControl authRiskHandler;
    private UiController.Task pendingTask;
    /**
     * The pre-page fetch in flight; onLoginSuccess cancels any earlier one before replacing it.
     */
    private AccountInfoTask pendingRequest;
    /**
     * Saved by onLoginSuccess on the pre-page path so successCallback can start auth after the
     * pages finish; while it is null, successCallback returns without finishing.
     */
    private AccountInfo accountInfo;
    private AlertDialog dialog;
    /**
     * Makes notifyAuthenticatorResponse take effect at most once, even if finishLogin runs again.
     */
    private final AtomicBoolean resultSent = new AtomicBoolean(false);
    private LoginLogoutRequestPageController logoutRequestController;
    /**
     * Runs when the page flow succeeds: it releases the controller, then starts auth with the
     * saved info and calls finishLogin once that task is done.
     */
    private LoginLogoutRequestPageController.ResultCallback successCallback = new LoginLogoutRequestPageController.ResultCallback() {
        @Override
        public void onResult(Bundle bundle) {
            if (logoutRequestController != null) {
                logoutRequestController.cancelAndRelease();
                logoutRequestController = null;
            }

            final AccountInfo info = accountInfo;
            if (info == null) {
                return;
            }
            UiController.TaskCallback callback = new UiController.TaskCallback() {
                @Override
                protected void onTaskDone(UiController.Task task) {
                    finishLogin(info);
                }
            };
            pendingTask = UiControllers.of(getActivity()).startAuth(info, callback);
        }
    };
    /**
     * The page flow's other outcome: it releases the controller and shows a login error built from
     * the returned bundle instead of finishing.
     */
    private LoginLogoutRequestPageController.ResultCallback logoutCallback = new LoginLogoutRequestPageController.ResultCallback() {
        @Override
        public void onResult(Bundle bundle) {
            if (logoutRequestController != null) {
                logoutRequestController.cancelAndRelease();
                logoutRequestController = null;
            }
            LoginErrorDialog.showLoginError(getActivity(), null, bundle);
        }
    };

    /**
     * Its value is passed to LogoutPrePagesTask.startTask when pre-login pages are fetched.
     */
    protected abstract boolean requiresSecondVerify();

    private void notifyAuthenticatorResponse(Activity activity, Bundle bundle) {
        // The authenticator result is delivered only once.
        if (!resultSent.compareAndSet(false, true)) {
            return;
        }
        // The flag is already set by this point, so a call without arguments still uses up the
        // single delivery.
        Bundle bundle1 = getArguments();
        if (bundle1 == null) {
            return;
        }
        AccountAuthenticatorResponse accountManagerResponse = bundle1.getParcelable("accountAuthenticatorResponse");
        AccountManagerHelper.get(activity).setAuthenticatorResult(accountManagerResponse, bundle);
    }

    private void readArguments(Bundle savedInstanceState) {
        // Read before the argument check because finishLogin and the user-data test below both use
        // the current account.
        account = AccountManagerHelper.get(getActivity()).getCurrentAccount();
        // Created before the early return so a risk handler exists even when no arguments were
        // passed.
        authRiskHandler = AuthRiskControl.create(this, savedInstanceState, this);
        final Bundle args = getArguments();
        if (args == null) {
            return;
        }
        title = args.getString("title", getString(StringIds.default_login_title));
        serviceId = args.getString("service_id", "passportapi");
        verifyOnly = args.getBoolean("verify_only", false);
        // Non-empty user data for the account forces the skip whatever the argument says; for
        // example, an argument of false plus stored data gives true.
        skipLoginPrePage = !TextUtils.isEmpty(AccountManagerHelper.get(getActivity()).getUserData(account)) ||
                args.getBoolean("skip_login_pre_page", false);
        // Only on recreation: the page controller is rebuilt from saved state with both callbacks
        // and this fragment as starter, so a flow in progress can continue.
        if (savedInstanceState != null) {
            logoutRequestController = new LoginLogoutRequestPageController();
            logoutRequestController.onRestoreInstance(savedInstanceState, getActivity(), successCallback, logoutCallback, this);
        }
    }

    /**
     * Does nothing if the activity is gone. With null info the activity still finishes with
     * RESULT_OK, but no account data is written and no authenticator result is sent.
     */
    protected void finishLogin(AccountInfo accountInfo) {
        Activity activity = checkActivity();
        if (activity == null) {
            return;
        }
        Logger.info("QuickLoginBaseFragment","login success");
        if (accountInfo != null) {
            AccountManagerHelper.get(activity).updateAccountInfo(account, accountInfo);
            // The retry flag is false when the arguments or the key are missing.
            notifyAuthenticatorResponse(activity, DeviceIdHelper.toAuthenticatorBundle(accountInfo, getArguments() != null && getArguments().getBoolean("need_retry_on_authenticator_response_result", false)));
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    protected void showErrorDialog(Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringIds.login_error_title);
        // For example, service passportapi and message X give "passportapi: X" when showServiceId
        // is set.
        builder.setMessage(showServiceId ? serviceId + ": " + msg : msg);
        builder.setPositiveButton(android.R.string.ok, null);
        // Kept in a field so onDestroy can dismiss it.
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page controller gets the first claim on results; only results it does not handle
        // reach the request-code check.
        if (logoutRequestController != null && logoutRequestController.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // For request code 2, RESULT_OK finishes the activity; any other result code shows the
        // generic login error.
        if (requestCode == 2) {
            Activity activity = checkActivity();
            if (activity == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                Logger.info("QuickLoginBaseFragment","notification completed");
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                showErrorDialog(activity, getString(StringIds.login_error_message));
            }
        }
    }

    @Override
    public void onAuthRiskActivityResult(boolean resultSuc, AuthRiskControl.AuthResult2 authResult, AuthRiskControl.HandleType risk) {
        Logger.info("QuickLoginBaseFragment","handleAccountAuthRisk>>>handleSuc="+resultSuc+"  handleType="+risk);
        Activity activity = checkActivity();
        if(activity==null){
            Logger.info("QuickLoginBaseFragment","handleAccountAuthRisk>>>empty activity");
            return;
        }
        // Success resumes the normal login path; failure first tries the pass-through error
        // handler and falls back to the generic dialog when that returns false.
        if (resultSuc) {
            onLoginSuccess(authResult.accountInfo);
        }else{
            if(!authResult.handlePassThroughError(getActivity(),
                    new PassThroughErrorInfo.PassThroughErrorInfoBuilder()
                            .setTitle(getString(StringIds.login_error_title))
                            .setMessage(getString(StringIds.login_error_message))
                            .build())){
                showErrorDialog(activity,getString(StringIds.login_error_message));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancels or releases each outstanding piece of work and clears its field.
        super.onDestroy();
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (logoutRequestController != null) {
            logoutRequestController.cancelAndRelease();
            logoutRequestController = null;
        }
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        if (authRiskHandler != null) {
            authRiskHandler.release();
            authRiskHandler = null;
        }
    }

    /**
     * Null info or verifyOnly goes straight to finishLogin; skipLoginPrePage starts auth and then
     * finishes; otherwise pre-login pages are fetched first, behind a loading dialog.
     */
    protected void onLoginSuccess(final AccountInfo accountInfo) {
        Activity activity = checkActivity();
        if (activity == null) {
            return;
        }
        if (!verifyOnly && accountInfo != null) {
            if (skipLoginPrePage) {
                UiController.TaskCallback callback = new UiController.TaskCallback() {
                    @Override
                    protected void onTaskDone(UiController.Task task) {
                        finishLogin(accountInfo);
                    }
                };
                pendingTask = UiControllers.of(activity).startAuth(accountInfo, callback);
            } else {
                showLoadingDialog();
                // Stored for successCallback, which reads it once the page flow ends.
                this.accountInfo = accountInfo;
                if (pendingRequest != null) {
                    pendingRequest.cancel();
                }
                pendingRequest = LogoutPrePagesTask.startTask(getActivity(), getActivity().getIntent(),
                        accountInfo, requiresSecondVerify(), new AccountInfoTask.AccountInfoCallback<ArrayList<RequestForResultPage>>() {
                            @Override
                            public void run(ArrayList<RequestForResultPage> infoList) {
                                dismissLoadingDialog();
                                // A non-empty list starts the page flow; a null or empty list
                                // calls successCallback directly, which starts auth.
                                if (infoList != null && !infoList.isEmpty()) {
                                    logoutRequestController = new LoginLogoutRequestPageController();
                                    logoutRequestController.start(getActivity(), infoList, true, successCallback, logoutCallback, QuickLoginBaseFragment.this);
                                } else {
                                    successCallback.onResult(new Bundle());
                                }
                            }
                        }, new AccountInfoTask.AccountInfoErrorCallback() {
                            @Override
                            public void run(Throwable throwable) {
                                dismissLoadingDialog();
                                String errInfo = null;
                                // Only a logout-page exception supplies its message; any other
                                // error passes null to the error dialog.
                                if (throwable instanceof XiaomiAccountLogoutPageProvider.LogoutPageException) {
                                    errInfo = throwable.getMessage();
                                }
                                LoginErrorDialog.showLoginError(getActivity(), errInfo, null);
                            }
                        });
            }
        } else {
            finishLogin(accountInfo);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Controller and risk-handler state go into the bundle so that readArguments and
        // AuthRiskControl.create can restore them on recreation.
        super.onSaveInstanceState(outState);
        if (logoutRequestController != null) {
            logoutRequestController.onSaveInstance(outState);
        }
        if (authRiskHandler != null) {
            authRiskHandler.onSaveInstanceState(outState);
        }
    }


    /**
     * Passes the server exception, the service id and this fragment to the risk handler.
     */
    protected void handleAccountAuthRisk(ServerResponseException e, String sid) {
        Logger.info("QuickLoginBaseFragment","handleAccountAuthRisk>>>");
        authRiskHandler.handleLoginRisk(getArguments(), sid, e, this);
    }
}
