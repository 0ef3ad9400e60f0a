/*
 * Receives the outcome of the phone-ticket request made by PhoneTicketLoginFragment2 and routes it
 * back into that fragment. Every callback first checks that the attached activity is alive, and if
 * it is not, it drops the result with a warning. Errors become dialogs, a ticket result starts the
 * SMS-code step, and any other result opens password login with the number captured when the
 * request was made.
 */
package com.xiaomi.passport.v2.ui;

import com.xiaomi.account.R;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.uicontroller.SNSLoginController;
import common.Logger;
import errors.ErrorMessages;
import login.LoginResult;

class TicketCallback implements SNSLoginController.LoginResultListener {
    final PhoneTicketLoginFragment2 fragment;
    final String phoneNumber;

    TicketCallback(PhoneTicketLoginFragment2 fragment, String phoneNumber) {
        this.fragment = fragment;
        this.phoneNumber = phoneNumber;
    }

    /**
     * The server's errorMessage is not shown. The dialog text comes from the error code through
     * ErrorMessages.
     */
    @Override
    public void onError(SNSLoginController.ErrorCode errorCode, String errorMessage) {
        if (!fragment.checkAttachedActivityAlive()) {
            Logger.warn("PhoneTicketLoginFragment", "attached activity is not alive");
            return;
        }

        fragment.showDetailMsgDialog(R.string.get_activate_code_error_title,
                ErrorMessages.getErrorMessage(errorCode));
    }


    @Override
    public void onPhoneNumInvalid() {
        if (!fragment.checkAttachedActivityAlive()) {
            Logger.warn("PhoneTicketLoginFragment", "attached activity is not alive");
            return;
        }
        fragment.showDetailMsgDialog(R.string.get_activate_code_error_title, ErrorMessages.ERROR_INVALID_PHONE_NUM.message);
    }

    /**
     * The pass-through info is handed to PassThroughErrorHandler together with a fallback title
     * and a message built from the error code.
     */
    @Override
    public void onServerError(SNSLoginController.ErrorCode errorCode, String errorMessage, PassThroughErrorInfo tPassThroughErrorInfo) {
        if (!fragment.checkAttachedActivityAlive()) {
            Logger.warn("PhoneTicketLoginFragment", "attached activity is not alive");
            return;
        }
        PassThroughErrorHandler.handle(fragment.getActivity(), tPassThroughErrorInfo,
                new PassThroughErrorInfo.PassThroughErrorInfoBuilder().setTitle(fragment.getString(R.string.get_activate_code_error_title))
                        .setMessage(ErrorMessages.getErrorMessage(errorCode))
                        .build());
    }

    @Override
    public void onSuccess(final LoginResult result) {
        if (!fragment.checkAttachedActivityAlive()) {
            Logger.warn("PhoneTicketLoginFragment", "attached activity is not alive");
            return;
        }

        // For a ticket result, an SMS view on the screen requests the code itself. Without one,
        // onSendSmsCode gets a runnable that opens the phone setup fragment once the code is sent.
        if (result.type == LoginResult.ResultType.ticket) {
            if (fragment.smsCodeView != null) {
                fragment.smsCodeView.requestSmsCode();
            } else {
                fragment.onSendSmsCode(new Runnable() {
                    @Override
                    public void run() {
                        fragment.openPhoneSetupFragment(phoneNumber, false);
                    }
                });
            }
        } else {
            fragment.goToPasswordLogin(phoneNumber);
        }
    }
}
