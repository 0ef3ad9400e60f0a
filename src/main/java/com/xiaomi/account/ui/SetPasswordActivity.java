/*
 * Hosts the set-password flow for the signed-in account and is the hub that its fragments and the
 * result handler call back into. On start it finishes if no account exists, prompts to bind a
 * phone when the account has none, and shows the password fragment. A password submission first
 * builds request parameters on a worker thread, then hands them to the login controller with a
 * result handler that reports back through the package-visible dialog and fragment methods.
 * Sending a phone ticket follows the same worker-then-main-thread pattern, and onDestroy cancels
 * the tasks it still holds.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.StringIds;
import com.xiaomi.accountsdk.account.data.MiuiActivatorInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.ui.SimpleDialogFragment;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;
import com.xiaomi.passport.uicontroller.SNSLoginController;
import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.passport.utils.FragmentUtils;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.v2.ui.SetPasswordFragment;
import com.xiaomi.passport.v2.ui.VerifyCodeFragment;

import java.util.List;

import miuix.appcompat.app.AlertDialog;

import params.SetPasswordParams;

import com.xiaomi.passport.data.XMPassportInfo;

import errors.ErrorMessages;

import common.Logger;

import cloud.galrinex.SimActivateDepend;

import account.cloud.ToastUtils;

public class SetPasswordActivity extends AccountAuthenticatorActivity
        implements VerifyCodeFragment.SetPasswordCallback, SetPasswordFragment.PasswordSetListener {
    private static final String TAG = "SetPasswordActivity";

    /**
     * Account resolved in onCreate; package-visible because the result handler reads its name when
     * saving account info. It is non-null once onCreate returns normally, since a missing account
     * finishes the activity first.
     */
    Account mAccount;

    /**
     * Controller tasks for the ticket request and the password request, kept so onDestroy can
     * cancel whichever is still unfinished.
     */
    private CheckSnsLoginTask mSendTicketTask;
    private CheckSnsLoginTask mSetPasswordTask;

    /**
     * Loading dialog currently shown, or null; replaced by each showLoginLoadingDialog call and
     * cleared when it is dismissed.
     */
    private SimpleDialogFragment mProgressDialog;

    /**
     * Service id from the launching intent, used only for ticket requests, with "passportapi"
     * substituted when it is null or empty.
     */
    private String serviceId;

    private static final int REQUEST_CODE_ADD_PHONE = 1;

    /**
     * Worker task that builds the set-password parameters; non-null while one is pending, which
     * lets onSetPassword drop repeated submissions.
     */
    private AsyncTask<Void, Void, SetPasswordParams> mGetSetPwdParamsTask;

    void showDetailMsgDialog(int titieRes, int msgRes) {
        showDetailMsgDialog(titieRes, getString(msgRes));
    }

    /**
     * Closes any loading dialog first so the message is not hidden behind it, then shows a
     * one-button alert. Showing with state loss allowed lets the async callbacks call this even
     * after the activity state has been saved.
     */
    void showDetailMsgDialog(int titieRes, String msg) {
        dismissLoginLoadingDialog();
        SimpleDialogFragment dialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                .setTitle(getString(titieRes)).setMessage(msg).create();
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.showAllowingStateLoss(getSupportFragmentManager(), "detail message");
    }

    /**
     * Reads the safe phone from the account's user data; only when it is null or empty does it
     * show a non-cancelable dialog whose buttons either open the bind-phone screen for a result or
     * finish the activity.
     */
    private void addIfNoSafePhone() {
        final Account account = mAccount;
        Context context = this.getApplicationContext();
        final String safePhone = AccountManagerHelper.get(context).getUserData(account, "acc_user_phone");
        if (TextUtils.isEmpty(safePhone)) {
            AlertDialog d = new AlertDialog.Builder(SetPasswordActivity.this)
                    .setTitle(StringIds.add_phone_title)
                    .setMessage(StringIds.no_safe_phone_tip)
                    .setCancelable(false)
                    .setPositiveButton(StringIds.add_phone_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("com.xiaomi.account.action.VIEW_BIND_PHONE_INFO");
                            // Setting the package makes the action resolve only within this app.
                            intent.setPackage(getPackageName());
                            // The outcome arrives in onActivityResult, which finishes this
                            // activity unless the phone was added.
                            startActivityForResult(intent, REQUEST_CODE_ADD_PHONE);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create();
            d.show();
        }
    }

    final void dismissLoginLoadingDialog() {
        // Dismisses only when the dialog is attached to an activity that is not finishing;
        // otherwise the field keeps its reference and the next showLoginLoadingDialog call runs
        // this check again before replacing it.
        if (mProgressDialog != null && mProgressDialog.getActivity() != null && !mProgressDialog.getActivity().isFinishing()) {
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    /**
     * Picks the activation record sent with the password request, or null when there is none. With
     * two records it prefers the second when its phone equals the account's stored safe phone,
     * otherwise the first: a stored phone matching entry 1 returns entry 1, anything else returns
     * entry 0.
     */
    private MiuiActivatorInfo getLocalActivatePhone() {
        List<MiuiActivatorInfo> activatorInfos = SimActivateDepend.getActivatorInfos(getApplicationContext());
        MiuiActivatorInfo resultInfo = null;
        switch (activatorInfos.size()) {
            case 2:
                AccountManagerHelper accountManagerHelper = AccountManagerHelper.get(getApplicationContext());
                String userData = accountManagerHelper.getUserData(mAccount, "acc_user_phone");
                if (TextUtils.equals(userData, activatorInfos.get(1).phone)) {
                    resultInfo = activatorInfos.get(1);
                } else {
                    resultInfo = activatorInfos.get(0);
                }
                break;
            case 1:
                resultInfo = activatorInfos.get(0);
                break;
            case 0:
                break;
            default:
                // More than two records raises an exception, which surfaces on the worker thread
                // that builds the parameters.
                throw new IllegalArgumentException("this should not be happen");
        }
        return resultInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a signed-in account there is nothing to set a password for, so the activity
        // closes before any UI is added.
        mAccount = AccountManagerHelper.get(this).getAccount();
        if (mAccount == null) {
            finish();
            return;
        }
        addIfNoSafePhone();

        SetPasswordFragment fragment = new SetPasswordFragment();
        // The fragment receives the launching intent's extras unchanged as its arguments.
        fragment.setArguments(getIntent().getExtras());
        FragmentUtils.addFragment(getSupportFragmentManager(), android.R.id.content, fragment);
        serviceId = getIntent().getStringExtra("service_id");
        // FLAG_SECURE keeps this window out of screenshots and non-secure displays while a
        // password is typed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void showLoginLoadingDialog(String msg) {
        // An existing dialog is dismissed before the field is overwritten so it does not remain on
        // screen without a reference.
        if (mProgressDialog != null) {
            dismissLoginLoadingDialog();
        }

        mProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                .setMessage(msg).create();

        mProgressDialog.showAllowingStateLoss(getSupportFragmentManager(), TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the bind-phone request is handled; any result other than RESULT_OK closes the flow,
        // since the no-phone dialog offered no other way forward.
        if (requestCode == REQUEST_CODE_ADD_PHONE) {
            if (resultCode == RESULT_OK) {
                Logger.log(TAG, "add phone successfully");
            } else {
                Logger.log(TAG, "add phone cancelled");
                finish();
            }
        }
    }

    /**
     * Reached through SendTicketCallback after a ticket is sent; adds the code-entry fragment
     * built from the notification URL and phone.
     */
    final void switchToSendTicketFragment(String phone, String notificationUrl) {
        Fragment ticketFragment = VerifyCodeFragment.newInstance(notificationUrl, phone);
        SystemHelper.addFragment(this, ticketFragment, false);
    }

    @Override
    protected void onDestroy() {
        // cancel(false) lets a running doInBackground complete but keeps onPostExecute from
        // running, so no request is started after destruction; the controller tasks are cancelled
        // with interruption if not yet done.
        if (mGetSetPwdParamsTask != null) {
            mGetSetPwdParamsTask.cancel(false);
            mGetSetPwdParamsTask = null;
        }
        if (mSetPasswordTask != null && !mSetPasswordTask.isDone()) {
            mSetPasswordTask.cancel(true);
        }
        if (mSendTicketTask != null && !mSendTicketTask.isDone()) {
            mSendTicketTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onSetPassword(String confirmedPwd, String newPwd) {
        final Context context = this.getApplicationContext();
        AsyncTask<Void, Void, SetPasswordParams> existing = mGetSetPwdParamsTask;
        // A previous parameter task that has not reached FINISHED means a request is already under
        // way, so this submission is ignored rather than sending a second one.
        if (existing != null && existing.getStatus() != AsyncTask.Status.FINISHED) {
            Logger.log(TAG, "set pwd params task is running");
            return;
        }
        mGetSetPwdParamsTask = new AsyncTask<Void, Void, SetPasswordParams>() {
            @Override
            protected SetPasswordParams doInBackground(Void... voids) {
                return buildParams(voids);
            }

            // Runs on the executor thread because it reads the pass token and builds passport and
            // activation info. These parameters use the fixed service id "passportapi",
            // independent of serviceId.
            protected SetPasswordParams buildParams(Void... voids) {
                // run in worker thread
                final SetPasswordParams params = new SetPasswordParams.Builder(mAccount.name)
                        .password(confirmedPwd)
                        .ticket(newPwd)
                        .passToken(AccountManagerHelper.get(context).getPassToken(mAccount))
                        .serviceId("passportapi")
                        .authInfo(XMPassportInfo.build(context, "passportapi"))
                        .activatorInfo(getLocalActivatePhone()).build();
                return params;
            }

            @Override
            protected void onPostExecute(SetPasswordParams params) {
                onParamsLoaded(params);
            }

            // Runs on the main thread; clearing the field after starting the request lets the next
            // submission through the guard above.
            protected void onParamsLoaded(SetPasswordParams params) {
                setPassword(params);
                mGetSetPwdParamsTask = null;
            }
        };
        mGetSetPwdParamsTask.executeOnExecutor(ExecutorUtil.getExecutor());
    }

    /**
     * Shows the loading dialog, then starts the request; the handler gets the same params so a
     * phone-ticket demand can check whether a ticket was already supplied.
     */
    private void setPassword(SetPasswordParams params) {
        showLoginLoadingDialog(getString(StringIds.set_password_message));
        mSetPasswordTask = new SNSLoginController().setPassword(params, new SetPasswordResultHandler(this, params));
    }

    @Override
    public void sendSetPasswordTicket(final VerifyCodeFragment.TicketCallback callback) {
        final Context context = this.getApplicationContext();
        new AsyncTask<Void, Void, XMPassportInfo>() {
            @Override
            protected XMPassportInfo doInBackground(Void... voids) {
                return buildPassportInfo(voids);
            }

            protected XMPassportInfo buildPassportInfo(Void... voids) {
                // run in worker thread
                return XMPassportInfo.build(context, "passportapi");
            }

            @Override
            protected void onPostExecute(XMPassportInfo passportInfo) {
                onPassportInfoLoaded(passportInfo);
            }

            protected void onPassportInfoLoaded(XMPassportInfo passportInfo) {
                showLoginLoadingDialog(getString(StringIds.sending_set_password_ticket_message));
                SNSLoginController.SendPhoneTicketCallback sendTicketCallback = new SNSLoginController.SendPhoneTicketCallback() {
                    @Override
                    public void onPassThroughError(PassThroughErrorInfo errorInfo) {
                        dismissLoginLoadingDialog();
                        PassThroughErrorHandler.handle(
                                SetPasswordActivity.this,
                                errorInfo,
                                new PassThroughErrorInfo.PassThroughErrorInfoBuilder().
                                        title(getString(StringIds.send_phone_ticket_fail_msg)).
                                        message(getString(StringIds.passport_reg_error_retry)).build()
                        );
                    }

                    @Override
                    public void onSentSuccess(String notificationUrl) {
                        // On success the caller's callback, if given, receives the notification
                        // URL, and a long toast confirms the send.
                        dismissLoginLoadingDialog();
                        if (callback != null) {
                            callback.run(notificationUrl);
                        }
                        ToastUtils.showToastWithDuration(StringIds.send_phone_ticket_success, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onSMSReachLimit() {
                        dismissLoginLoadingDialog();
                        Logger.log(TAG, "sms reach limit");
                        // The reach-limit string is used as a format pattern filled with the fixed
                        // argument 24.
                        showDetailMsgDialog(StringIds.send_phone_ticket_fail_msg,
                                String.format(SetPasswordActivity.this.getResources().getString(ErrorMessages.ERROR_SEND_PHONE_VCODE_REACH_LIMIT.stringRes), 24));
                    }

                    @Override
                    public void onSentFailed(SNSLoginController.ErrorCode reason, String description) {
                        dismissLoginLoadingDialog();
                        Logger.log(TAG, description);
                        // Other failures are logged with their description and shown using the
                        // message mapped from the error code.
                        showDetailMsgDialog(StringIds.send_phone_ticket_fail_msg, ErrorMessages.getErrorMessage(reason));
                    }
                };
                // The ticket is requested under the intent's service id, falling back to
                // "passportapi" when it is empty; the returned task is kept so onDestroy can
                // cancel it.
                mSendTicketTask = new SNSLoginController().sendPhoneTicket(passportInfo,
                        TextUtils.isEmpty(serviceId) ? "passportapi" : serviceId,
                        sendTicketCallback);
            }
        }.executeOnExecutor(ExecutorUtil.getExecutor());
    }
}
