package com.xiaomi.passport.uicontroller;

import com.xiaomi.accountsdk.account.ServerError;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;

/**
 * The outcomes of the phone sign-in calls (send an SMS code, check it, sign in or register with the
 * phone), which {@code controller.LoginUIController} runs and answers on the main thread.
 */
public class PhoneLoginController extends UiController {

    public interface SendCodeCallback {
        void onActivatorTokenExpired();

        void onNeedCaptchaCode(String captchaUrl, String captchaType);

        void onPhoneNumInvalid();

        void onSMSReachLimit();

        void onSentFailed(ErrorCode errorCode, String errorMessage);

        void onSentSuccess(int retryAfter);

        void onServerError(ErrorCode errorCode, String errorMessage, PassThroughErrorInfo passThroughErrorInfo);
    }

    public interface SendPhoneTicketExtensionCallback {
        void onSentSuccess(int retryAfter);

        void onNeedCaptchaCode(String captchaIconUrl, String captchaIconKey);

        void onActivatorTokenExpired();

        void onSMSReachLimit();

        void onPhoneNumInvalid();

        void onSentFailed(ErrorCode errorCode, String errorMessage);

        void onServerError(ErrorCode errorCode, String errorMessage, ServerError serverError);
    }

    public interface PhoneUserInfoCallback {
        void onRecycledOrNotRegisteredPhone(RegisterUserInfo userInfo);

        void onNotRecycledRegisteredPhone(RegisterUserInfo userInfo);

        void onProbablyRecycleRegisteredPhone(RegisterUserInfo userInfo);

        void onPhoneNumInvalid();

        void onTicketOrTokenInvalid();

        void onQueryFailed(ErrorCode errorCode, String errorMessage);
    }

    public interface TicketLoginCallback {
        void onLoginSuccess(AccountInfo accountInfo);

        void onNeedNotification(String notificationUrl, String ick);

        void onPhoneNumInvalid();

        void onTicketOrTokenInvalid();

        void onTzSignInvalid();

        void onLoginFailed(ErrorCode errorCode, String errorMessage, boolean isSdk);
    }

    public interface PhoneRegisterCallback {
        void onRegisterSuccess(AccountInfo accountInfo);

        void onRegisterReachLimit();

        void onTokenExpired();

        void onRegisterFailed(ErrorCode errorCode, String errorMessage);
    }
}
