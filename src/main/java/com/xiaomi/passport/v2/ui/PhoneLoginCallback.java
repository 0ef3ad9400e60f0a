/*
 * Receives the result of the server phone-number query that OneStepLoginFragment.loginWithPhone
 * starts for the selected SIM number. Every handler except onServerError first checks the
 * fragment's license checkbox, and only animates the license text if it is unchecked. Errors and
 * invalid numbers show a login-failed dialog, with the message taken from ErrorMessages. Server
 * errors go to PassThroughErrorHandler, together with a login-failed title and message built here.
 * A success opens either the SMS-ticket path or the password page, depending on the login type the
 * server returns.
 */
package com.xiaomi.passport.v2.ui;

import com.xiaomi.account.StringIds;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.uicontroller.SNSLoginController;

import account.cloud.ViewAnimationUtils;

import errors.ErrorMessages;

import loginoptions.LoginOptions;

final class PhoneLoginCallback implements SNSLoginController.PhoneInfoCallback {
	final OneStepLoginFragment fragment;
	final String phone;

	PhoneLoginCallback(OneStepLoginFragment fragment, String phone) {
		this.fragment = fragment;
		this.phone = phone;
	}

	@Override
	public void onError(SNSLoginController.ErrorCode errorCode, String errorMessage) {
		if (!this.fragment.isUserAgreedLicense()) {
			ViewAnimationUtils.animateView(this.fragment.getActivity(), this.fragment.getLicenseTextView());
			return;
		}

		this.fragment.showDetailMsgDialog(StringIds.loginFailed, ErrorMessages.getMessageId(errorCode));
	}

	@Override
	public void onPhoneNumInvalid() {
		if (!this.fragment.isUserAgreedLicense()) {
			ViewAnimationUtils.animateView(this.fragment.getActivity(), this.fragment.getLicenseTextView());
		} else {
			this.fragment.showDetailMsgDialog(StringIds.loginFailed, ErrorMessages.ERROR_INVALID_PHONE_NUM.messageId);
		}
	}

	@Override
	public void onServerError(SNSLoginController.ErrorCode errorCode, String errorMessage, PassThroughErrorInfo passThroughErrorInfo) {
		// The built info carries the login-failed title and the message mapped from the error
		// code, alongside the server's own pass-through info.
		PassThroughErrorHandler.handle(this.fragment.getActivity(), passThroughErrorInfo, new PassThroughErrorInfo.PassThroughErrorInfoBuilder()
				.title(this.fragment.getString(StringIds.loginFailed))
				.message(ErrorMessages.getMessageId(errorCode))
				.build());
	}

	@Override
	public void onSuccess(LoginOptions loginListData) {
		if (!this.fragment.isUserAgreedLicense()) {
			ViewAnimationUtils.animateView(this.fragment.getActivity(), this.fragment.getLicenseTextView());
			return;
		}

		// A ticket login first sends an SMS code through onSendSmsCode, which is given the
		// runnable that opens the phone page. Any other login type opens the password page for the
		// same phone.
		if (loginListData.type == LoginOptions.Type.ticket) {
			OpenPhoneFragmentRunnable openPhoneFragmentRunnable = new OpenPhoneFragmentRunnable(this);
			this.fragment.onSendSmsCode(openPhoneFragmentRunnable);
		} else {
			this.fragment.openPasswordFragment(this.phone);
		}
	}
}
