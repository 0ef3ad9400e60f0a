package com.xiaomi.passport.uicontroller;

import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.passport.utils.ExecutorUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.QueryPhoneInfoParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;

import login.LoginResult;
import params.RegisterPhoneInfo;
import query.UserInfoQuery;
import loginoptions.LoginOptions;

/**
 * Asks the account server whether a social platform's sign-in may be used here, and holds the
 * outcomes that the sign-in, registration and set-password pages receive.
 */
public class SNSLoginController extends UiController {
    static final String URL_CHECK_SNS_LOGIN = AccountConstants.URL_ACCOUNT_BASE + "/sns/login/check";

    /** onSuccess's argument tells that the server turned the platform's sign-in off. */
    public interface SNSLoginControllerCallback extends UiController.Callback {
    }

    public interface PhoneInfoCallback {
        void onError(ErrorCode errorCode, String errorMessage);

        void onPhoneNumInvalid();

        void onServerError(ErrorCode errorCode, String errorMessage, PassThroughErrorInfo passThroughErrorInfo);

        void onSuccess(LoginOptions loginOptions);
    }

    public interface LoginResultListener {
        void onError(ErrorCode errorCode, String errorMessage);

        void onPhoneNumInvalid();

        void onServerError(ErrorCode errorCode, String errorMessage, PassThroughErrorInfo passThroughErrorInfo);

        void onSuccess(LoginResult result);
    }

    public interface SetPasswordResultCallback {
        void onSetPasswordFailed(ErrorCode reason, String description);

        void onPassThroughError(PassThroughErrorInfo errorInfo);

        void onAuthFailed();

        void onServerError();

        void onSetPasswordSuccess(String passToken);

        void onPhoneTicketRequired();
    }

    /**
     * Asks the server whether an account uses the number a registration is about to take: with the
     * number's SMS code, or with what the SIM's activation certified. A page may override it to act
     * on the answer (a possibly recycled number) before the registration goes on. Runs off the main
     * thread; a failed check throws {@link CheckFailedException} with the server's error as cause.
     */
    public static class RegisterPhoneChecker {
        public RegisterUserInfo checkRegisterPhone(RegisterPhoneInfo info) {
            try {
                if (info.ticket == null && info.phoneInfo != null) {
                    return AccountApi.queryUserInfo(new UserInfoQuery.Builder()
                            .phoneInfo(info.phoneInfo).serviceId(info.serviceId).build());
                }
                return XMPassport.queryPhoneUserInfo(new QueryPhoneInfoParams.Builder()
                        .phoneTicket(info.phone, info.ticket).serviceId(info.serviceId).build());
            } catch (Exception e) {
                throw new CheckFailedException(e);
            }
        }
    }

    /** A phone check that the server refused or that did not reach it. */
    public static class CheckFailedException extends RuntimeException {
        public CheckFailedException(Throwable cause) {
            super(cause);
        }
    }

    public interface SendPhoneTicketCallback {
        void onPassThroughError(PassThroughErrorInfo errorInfo);

        void onSentSuccess(String notificationUrl);

        void onSMSReachLimit();

        void onSentFailed(ErrorCode reason, String description);
    }

    /**
     * Sets the password that {@code params} carries; the outcome comes to {@code callback} on the
     * main thread unless the returned task is cancelled first.
     */
    public CheckSnsLoginTask<String> setPassword(final params.SetPasswordParams params,
                                                 final SetPasswordResultCallback callback) {
        CheckSnsLoginTask<String> task = new CheckSnsLoginTask<>(() -> com.xiaomi.accountsdk.account.AccountApi.setPassword(
                params.userId, params.passToken, params.password, params.ticket, params.serviceId), finished -> {
            try {
                callback.onSetPasswordSuccess(finished.get());
            } catch (ExecutionException e) {
                Throwable cause = e.getCause() == null ? e : e.getCause();
                ErrorCode code = getErrorCode(cause);
                if (code == ErrorCode.ERROR_AUTH_FAIL) {
                    callback.onAuthFailed();
                } else if (cause instanceof com.xiaomi.accountsdk.request.InvalidResponseException
                        && ((com.xiaomi.accountsdk.request.InvalidResponseException) cause).getPassThroughErrorInfo() != null) {
                    callback.onPassThroughError(((com.xiaomi.accountsdk.request.InvalidResponseException) cause).getPassThroughErrorInfo());
                } else {
                    callback.onSetPasswordFailed(code, cause.getMessage());
                }
            } catch (InterruptedException e) {
                callback.onSetPasswordFailed(ErrorCode.ERROR_UNKNOWN, e.getMessage());
            }
        });
        ExecutorUtil.getExecutor().execute(task);
        return task;
    }

    /**
     * Sends the SMS code that setting the password needs to the safe phone of the account that
     * {@code passportInfo} signs for.
     */
    public CheckSnsLoginTask<Void> sendPhoneTicket(final com.xiaomi.accountsdk.account.data.PassportInfo passportInfo,
                                                   final String serviceId, final SendPhoneTicketCallback callback) {
        CheckSnsLoginTask<Void> task = new CheckSnsLoginTask<>(() -> {
            com.xiaomi.accountsdk.account.XMPassport.sendSetPasswordTicket(passportInfo, serviceId);
            return null;
        }, finished -> {
            try {
                finished.get();
                callback.onSentSuccess(null);
            } catch (ExecutionException e) {
                Throwable cause = e.getCause() == null ? e : e.getCause();
                if (cause instanceof com.xiaomi.accountsdk.account.exception.SendVerifyCodeExceedLimitException) {
                    callback.onSMSReachLimit();
                } else if (cause instanceof com.xiaomi.accountsdk.request.InvalidResponseException
                        && ((com.xiaomi.accountsdk.request.InvalidResponseException) cause).getPassThroughErrorInfo() != null) {
                    callback.onPassThroughError(((com.xiaomi.accountsdk.request.InvalidResponseException) cause).getPassThroughErrorInfo());
                } else {
                    callback.onSentFailed(getErrorCode(cause), cause.getMessage());
                }
            } catch (InterruptedException e) {
                callback.onSentFailed(ErrorCode.ERROR_UNKNOWN, e.getMessage());
            }
        });
        ExecutorUtil.getExecutor().execute(task);
        return task;
    }

    /**
     * Starts the check for the platform with the given label; the answer comes to the callback on
     * the main thread unless the returned task is cancelled first.
     */
    public static CheckSnsLoginTask<JSONObject> checkSnsLogin(final String serviceId, final String snsLabel,
                                                              final String locale,
                                                              final SNSLoginControllerCallback callback) {
        CheckSnsLoginTask<JSONObject> task = new CheckSnsLoginTask<>(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("sid", serviceId);
            params.put("sns", snsLabel);
            params.put("_locale", locale);
            SimpleRequest.StringContent content = SimpleRequest.getAsString(
                    URL_CHECK_SNS_LOGIN, params, null, true);
            String body = content == null ? null : content.getBody();
            try {
                return new JSONObject(String.valueOf(body));
            } catch (JSONException e) {
                throw new com.xiaomi.accountsdk.request.InvalidResponseException("response is not json: " + body, e);
            }
        }, finished -> {
            JSONObject answer;
            try {
                answer = finished.get();
            } catch (ExecutionException e) {
                Throwable cause = e.getCause() == null ? e : e.getCause();
                callback.onError(getErrorCode(cause), cause.getMessage());
                return;
            } catch (InterruptedException e) {
                callback.onError(ErrorCode.ERROR_UNKNOWN, e.getMessage());
                return;
            }
            if (answer.optInt("code", -1) != 0) {
                callback.onServerError(ErrorCode.ERROR_SERVER, new PassThroughErrorInfo(answer));
                return;
            }
            JSONObject data = answer.optJSONObject("data");
            callback.onSuccess(data != null && data.optBoolean("disableLogin", false));
        });
        ExecutorUtil.getExecutor().execute(task);
        return task;
    }
}
