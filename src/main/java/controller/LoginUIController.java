package controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.account.StringIds;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.QueryPhoneInfoParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneNumException;
import com.xiaomi.accountsdk.account.exception.InvalidVerifyCodeException;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.passport.uicontroller.SNSLoginController;
import com.xiaomi.passport.uicontroller.UiController;
import com.xiaomi.passport.utils.DeviceIdHelper;
import com.xiaomi.passport.utils.ExecutorUtil;

import java.io.IOException;
import java.util.concurrent.Future;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import account.error.ApiException;
import account.error.AuthException;
import account.error.CaptchaException;
import account.error.DeviceIdException;
import account.error.HttpException;
import account.error.ParamException;
import account.error.ResponseException;
import account.error.ServerException;
import account.error.ServerResponseException;
import account.error.UserNotFoundException;
import account.error.VerificationException;
import common.Logger;
import login.LoginResult;
import loginoptions.LoginOptions;
import request.AccountRequest;
import request.SmsRequest;

/**
 * Runs the sign-in pages' server calls off the main thread and answers on it. A signed-in account
 * is written to the AccountManager before the page hears of it. After {@link #destroy()} no
 * callback runs any more.
 */
public class LoginUIController {
    private static final String TAG = "LoginUIController";

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Future<?> mTask;
    private volatile boolean mDestroyed;
    private volatile int mGeneration;
    private final ThreadLocal<Integer> mWorkGeneration = new ThreadLocal<>();

    public interface LoginCallback {
        void onLoginSuccess(AccountInfo accountInfo);

        /**
         * The server wants the user to confirm the sign-in on a page; the first argument is the
         * service id the sign-in was for.
         */
        void onNeedNotification(String serviceId, ServerResponseException e);

        void onNeedCaptchaCode(String captchaUrl, String captchaType);

        /**
         * resultCode is the string resource of the error; hasSid tells that the service's own
         * token request failed after the account was accepted.
         */
        void onLoginFailed(int resultCode, boolean hasSid, PassThroughErrorInfo errorInfo);

        void onLoginByStep2(Step2LoginParams loginParams);
    }

    public interface OnLoginSuccessRunnable {
        void run(AccountInfo accountInfo);
    }

    public LoginUIController(Context context) {
        mContext = context.getApplicationContext();
    }

    public void loginByPassword(final PasswordLoginParams params, final LoginCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountInfo accountInfo = DeviceIdHelper.loginByPassword(params);
                    AccountManagerHelper.get(mContext).saveAccountInfo(accountInfo);
                    post(() -> callback.onLoginSuccess(accountInfo));
                } catch (CaptchaException e) {
                    Logger.log(TAG, "need captcha", e);
                    post(() -> callback.onNeedCaptchaCode(e.getCaptchaUrl(), e.getCaptchaType()));
                } catch (VerificationException e) {
                    Logger.log(TAG, "need step 2", e);
                    Step2LoginParams step2 = new Step2LoginParams.Builder().setUserId(params.userId)
                            .setServiceId(params.serviceId).setStep1Token(e.getToken())
                            .setMetaLoginData(e.getLoginData()).build();
                    post(() -> callback.onLoginByStep2(step2));
                } catch (ServerResponseException e) {
                    Logger.log(TAG, "need notification", e);
                    post(() -> callback.onNeedNotification(params.serviceId, e));
                } catch (InvalidResponseException e) {
                    Logger.log(TAG, "invalid response", e);
                    post(() -> callback.onLoginFailed(StringIds.error_server, e.stsFailed, e.getPassThroughErrorInfo()));
                } catch (Exception e) {
                    Logger.log(TAG, "login failed", e);
                    post(() -> callback.onLoginFailed(errorMessageOf(e), stsFailed(e), null));
                }
            }
        });
    }

    /**
     * The second step of a sign-in: the code the user got for it. A wrong code fails with its own
     * message.
     */
    public void loginByStep2(final Step2LoginParams params, final LoginCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountInfo accountInfo = DeviceIdHelper.loginByStep2(params);
                    AccountManagerHelper.get(mContext).saveAccountInfo(accountInfo);
                    post(() -> callback.onLoginSuccess(accountInfo));
                } catch (VerificationException e) {
                    Logger.log(TAG, "wrong step 2 code", e);
                    post(() -> callback.onLoginFailed(StringIds.error_wrong_step2_code, false, null));
                } catch (InvalidResponseException e) {
                    Logger.log(TAG, "invalid response", e);
                    post(() -> callback.onLoginFailed(StringIds.error_server, e.stsFailed, e.getPassThroughErrorInfo()));
                } catch (Exception e) {
                    Logger.log(TAG, "step 2 login failed", e);
                    post(() -> callback.onLoginFailed(errorMessageOf(e), stsFailed(e), null));
                }
            }
        });
    }

    /**
     * Writes the account into the AccountManager. An account that comes with only its pass token
     * first gets its service token, so the stored account and the one handed on are complete.
     */
    public void addOrUpdateAccountManager(final AccountInfo accountInfo, final OnLoginSuccessRunnable onSuccess,
                                          final Runnable onFailed) {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountInfo info = accountInfo;
                    if (TextUtils.isEmpty(info.serviceToken) && !TextUtils.isEmpty(info.passToken)) {
                        info = DeviceIdHelper.getAccountInfo(mContext, new AccountRequest.Builder()
                                .setAccountName(info.userId).setPassToken(info.passToken)
                                .setServiceId(info.serviceId).build());
                    }
                    AccountManagerHelper.get(mContext).saveAccountInfo(info);
                    final AccountInfo saved = info;
                    post(() -> onSuccess.run(saved));
                } catch (Exception e) {
                    Logger.log(TAG, "add account failed", e);
                    if (onFailed != null) {
                        post(onFailed);
                    }
                }
            }
        });
    }

    /** Sends the SMS code that signs in with {@code params.phone}. */
    public void sendPhoneLoginTicket(final SendPhoneTicketParams params,
                                     final PhoneLoginController.SendPhoneTicketExtensionCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountApi.sendPhoneLoginTicket(params);
                    post(() -> callback.onSentSuccess(0));
                } catch (CaptchaException e) {
                    post(() -> callback.onNeedCaptchaCode(e.getCaptchaUrl(), e.getCaptchaType()));
                } catch (ParamException e) {
                    post(callback::onPhoneNumInvalid);
                } catch (Exception e) {
                    Logger.log(TAG, "send phone ticket failed", e);
                    post(() -> callback.onSentFailed(PhoneLoginController.getErrorCode(e), e.getMessage()));
                }
            }
        });
    }

    /** Sends the SMS code that signs in with {@code request.phone}, from a page that has no code yet. */
    public void sendVerifyCode(final SmsRequest request, final PhoneLoginController.SendCodeCallback callback) {
        final SendPhoneTicketParams params = new SendPhoneTicketParams.Builder().phone(request.phone)
                .serviceId(request.serviceId).captchaCode(request.captchaCode, request.captchaIck)
                .verifyToken(request.verifyToken).build();
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountApi.sendPhoneLoginTicket(params);
                    post(() -> callback.onSentSuccess(0));
                } catch (CaptchaException e) {
                    post(() -> callback.onNeedCaptchaCode(e.getCaptchaUrl(), e.getCaptchaType()));
                } catch (ParamException e) {
                    post(callback::onPhoneNumInvalid);
                } catch (InvalidResponseException e) {
                    post(() -> callback.onServerError(PhoneLoginController.getErrorCode(e), e.getMessage(),
                            e.getPassThroughErrorInfo()));
                } catch (Exception e) {
                    Logger.log(TAG, "send verify code failed", e);
                    post(() -> callback.onSentFailed(PhoneLoginController.getErrorCode(e), e.getMessage()));
                }
            }
        });
    }

    /**
     * Checks the SMS code and tells whether the phone has an account; with checkRecycled, a phone
     * whose account may belong to its former owner is answered apart.
     */
    public void queryPhoneUserInfo(final QueryPhoneInfoParams params,
                                   final PhoneLoginController.PhoneUserInfoCallback callback,
                                   final boolean checkRecycled) {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    RegisterUserInfo info = XMPassport.queryPhoneUserInfo(params);
                    post(() -> {
                        if (info.status == RegisterUserInfo.RegisterStatus.STATUS_NOT_REGISTERED) {
                            callback.onRecycledOrNotRegisteredPhone(info);
                        } else if (info.status == RegisterUserInfo.RegisterStatus.STATUS_USED_POSSIBLY_RECYCLED
                                && checkRecycled) {
                            callback.onProbablyRecycleRegisteredPhone(info);
                        } else {
                            callback.onNotRecycledRegisteredPhone(info);
                        }
                    });
                } catch (InvalidPhoneNumException e) {
                    post(callback::onPhoneNumInvalid);
                } catch (InvalidVerifyCodeException e) {
                    post(callback::onTicketOrTokenInvalid);
                } catch (Exception e) {
                    Logger.log(TAG, "query phone user info failed", e);
                    post(() -> callback.onQueryFailed(PhoneLoginController.getErrorCode(e), e.getMessage()));
                }
            }
        });
    }

    /** Signs in with a phone and the ticket token that checking its SMS code gave. */
    public void loginByPhone(final PhoneTicketLoginParams params, final PhoneLoginController.TicketLoginCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountInfo accountInfo = DeviceIdHelper.loginByPhoneTicket(params);
                    AccountManagerHelper.get(mContext).saveAccountInfo(accountInfo);
                    post(() -> callback.onLoginSuccess(accountInfo));
                } catch (UserNotFoundException e) {
                    post(callback::onTicketOrTokenInvalid);
                } catch (Exception e) {
                    Logger.log(TAG, "phone login failed", e);
                    post(() -> callback.onLoginFailed(PhoneLoginController.getErrorCode(e), e.getMessage(), false));
                }
            }
        });
    }

    /**
     * Registers an account for the phone and signs it in: with the password when one was set,
     * else with the phone's ticket token.
     */
    public void registerByPhone(final PhoneTokenRegisterParams params,
                                final PhoneLoginController.PhoneRegisterCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    String userId = AccountApi.regByPhone(params);
                    AccountInfo accountInfo = TextUtils.isEmpty(params.password)
                            ? DeviceIdHelper.loginByPhoneTicket(new PhoneTicketLoginParams.Builder()
                                    .phoneTicketToken(params.phone, params.ticket).serviceId(params.serviceId).build())
                            : DeviceIdHelper.loginByPassword(new PasswordLoginParams.Builder().setUserId(userId)
                                    .setPassword(params.password).setServiceId(params.serviceId).build());
                    AccountManagerHelper.get(mContext).saveAccountInfo(accountInfo);
                    post(() -> callback.onRegisterSuccess(accountInfo));
                } catch (ParamException e) {
                    post(callback::onTokenExpired);
                } catch (Exception e) {
                    Logger.log(TAG, "phone register failed", e);
                    post(() -> callback.onRegisterFailed(PhoneLoginController.getErrorCode(e), e.getMessage()));
                }
            }
        });
    }

    /**
     * Asks how {@code phone} signs in for {@code operationType}: with an SMS ticket or with its
     * password; with checkFirst false the SMS ticket is taken without asking.
     */
    public void requestTicket(final String phone, final String region, final String operationType,
                              final SNSLoginController.LoginResultListener listener, final boolean checkFirst) {
        if (!checkFirst) {
            post(() -> listener.onSuccess(new LoginResult(LoginResult.ResultType.ticket)));
            return;
        }
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    String type = AccountApi.getPhoneLoginType(phone, region, operationType);
                    LoginResult result = new LoginResult("password".equals(type)
                            ? LoginResult.ResultType.password : LoginResult.ResultType.ticket);
                    post(() -> listener.onSuccess(result));
                } catch (ParamException e) {
                    post(listener::onPhoneNumInvalid);
                } catch (InvalidResponseException e) {
                    post(() -> listener.onServerError(UiController.getErrorCode(e), e.getMessage(),
                            e.getPassThroughErrorInfo()));
                } catch (Exception e) {
                    Logger.log(TAG, "phone login type request failed", e);
                    post(() -> listener.onError(UiController.getErrorCode(e), e.getMessage()));
                }
            }
        });
    }

    /**
     * The same question as {@link #requestTicket}, answered as the {@link LoginOptions} of the
     * phone.
     */
    public void queryPhoneInfo(final String phone, final String region, final String operationType,
                               final SNSLoginController.PhoneInfoCallback callback, final boolean checkFirst) {
        requestTicket(phone, region, operationType, new SNSLoginController.LoginResultListener() {
            @Override
            public void onError(SNSLoginController.ErrorCode errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }

            @Override
            public void onPhoneNumInvalid() {
                callback.onPhoneNumInvalid();
            }

            @Override
            public void onServerError(SNSLoginController.ErrorCode errorCode, String errorMessage,
                                      PassThroughErrorInfo passThroughErrorInfo) {
                callback.onServerError(errorCode, errorMessage, passThroughErrorInfo);
            }

            @Override
            public void onSuccess(LoginResult result) {
                callback.onSuccess(new LoginOptions(result.type == LoginResult.ResultType.password
                        ? LoginOptions.Type.password : LoginOptions.Type.ticket));
            }
        }, checkFirst);
    }

    /** Stops waiting for the call in progress; its answer is dropped. */
    public void cancel() {
        mGeneration++;
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    public void release() {
        destroy();
    }

    public void destroy() {
        mDestroyed = true;
        cancel();
    }

    private void run(Runnable work) {
        cancel();
        final int generation = mGeneration;
        mTask = ExecutorUtil.getExecutor().submit(() -> {
            mWorkGeneration.set(generation);
            try {
                work.run();
            } finally {
                mWorkGeneration.remove();
            }
        });
    }

    private void post(final Runnable answer) {
        final Integer generation = mWorkGeneration.get();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && (generation == null || generation == mGeneration)) {
                    answer.run();
                }
            }
        });
    }

    static int errorMessageOf(Exception e) {
        if (e instanceof SSLHandshakeException) {
            return StringIds.error_system_time;
        } else if (e instanceof SSLException) {
            return StringIds.error_ssl;
        } else if (e instanceof IOException) {
            return StringIds.error_network;
        } else if (e instanceof DeviceIdException) {
            return StringIds.error_illegal_device_id;
        } else if (e instanceof UserNotFoundException) {
            return StringIds.error_non_exist_user;
        } else if (e instanceof AuthException) {
            return ((AuthException) e).isPasswordError() ? StringIds.error_wrong_password : StringIds.error_auth_fail;
        } else if (e instanceof AccessDeniedException || e instanceof ApiException) {
            return StringIds.error_access_denied;
        } else if (e instanceof AuthenticationFailureException) {
            return StringIds.error_auth_fail;
        }
        return StringIds.error_unknown;
    }

    private static boolean stsFailed(Exception e) {
        if (e instanceof ServerException) {
            return ((ServerException) e).stsFailed;
        } else if (e instanceof ResponseException) {
            return ((ResponseException) e).stsFailed;
        } else if (e instanceof HttpException) {
            return ((HttpException) e).stsFailed;
        }
        return false;
    }
}
