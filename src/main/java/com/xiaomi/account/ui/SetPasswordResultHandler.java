/*
 * Receives the outcome of a set-password request and drives the activity's next step. Failures
 * dismiss the loading dialog and show an error, either a local message or through the pass-through
 * handler. Success saves the new pass token and password flag as account info, with
 * AccountInfoSaveCallback finishing the activity afterwards. A phone-ticket demand either starts
 * sending a ticket or, when the parameters already carry one, shows a ticket error.
 */
package com.xiaomi.account.ui;

import android.text.TextUtils;

import com.xiaomi.account.StringIds;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.uicontroller.AccountSaveController;
import com.xiaomi.passport.uicontroller.SNSLoginController;

import common.Logger;

import errors.ErrorMessages;

import params.SetPasswordParams;

class SetPasswordResultHandler implements SNSLoginController.SetPasswordResultCallback {
    /**
     * Both fields are read by the two small callbacks as well: the activity for UI calls, the
     * params for the phone and the ticket.
     */
    final SetPasswordActivity activity;
    final SetPasswordParams params;

    SetPasswordResultHandler(SetPasswordActivity activity, SetPasswordParams params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onSetPasswordFailed(SNSLoginController.ErrorCode reason, String description) {
        // The failure description goes only to the log; the dialog shows the message mapped from
        // the error code.
        activity.dismissLoginLoadingDialog();
        Logger.log("SetPasswordActivity", description);
        activity.showDetailMsgDialog(StringIds.set_password_failed_title, ErrorMessages.getErrorMessage(reason));
    }

    @Override
    public void onPassThroughError(PassThroughErrorInfo errorInfo) {
        activity.dismissLoginLoadingDialog();
        PassThroughErrorHandler.handle(
                activity,
                errorInfo,
                new PassThroughErrorInfo.PassThroughErrorInfoBuilder().
                        title(activity.getString(StringIds.set_password_failed_title)).
                        message(activity.getString(StringIds.new_user_reg_error_retry)).build()
        );
    }

    @Override
    public void onAuthFailed() {
        activity.dismissLoginLoadingDialog();
        activity.showDetailMsgDialog(StringIds.set_password_failed_title,
                ErrorMessages.ERROR_AUTH_FAIL.stringRes);
    }

    @Override
    public void onServerError() {
        activity.dismissLoginLoadingDialog();
        Logger.log("SetPasswordActivity", "has set password");
        activity.showDetailMsgDialog(StringIds.set_password_failed_title,
                ErrorMessages.ERROR_SERVER.stringRes);
    }

    /**
     * The loading dialog stays up here; AccountInfoSaveCallback dismisses it once saving
     * completes.
     */
    @Override
    public void onSetPasswordSuccess(String passToken) {
        Logger.log("SetPasswordActivity", "set success");
        // The saved info uses the account name as user id and marks the account as having a
        // password.
        AccountInfo accountInfo = new AccountInfo.Builder()
                .userId(activity.mAccount.name)
                .passToken(passToken)
                .hasPwd(true).build();
        AccountInfoSaveCallback saveCallback = new AccountInfoSaveCallback(this);
        AccountSaveController.getInstance(activity.getApplicationContext())
                .saveAccountInfo(accountInfo, saveCallback);
    }

    @Override
    public void onPhoneTicketRequired() {
        activity.dismissLoginLoadingDialog();
        // An empty ticket means none was sent yet, so one is requested and, on success, the
        // code-entry fragment opens; a non-empty ticket means one was already supplied, so an
        // error is shown instead of requesting another.
        if (TextUtils.isEmpty(params.ticket)) {
            SendTicketCallback sendCallback = new SendTicketCallback(this);
            activity.sendSetPasswordTicket(sendCallback);
        } else {
            activity.showDetailMsgDialog(StringIds.set_password_failed_title,
                    ErrorMessages.ERROR_PHONE_TICKET.stringRes);
        }
    }
}
