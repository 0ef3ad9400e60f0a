/*
 * Bound service whose binder runs password, second-step and notification logins through
 * DeviceIdHelper and turns each outcome into a MiLoginResult with a numeric result code. Success
 * gives code 0 with the account info, and expected login exceptions map to fixed codes. Other
 * checked exceptions go through convertExceptionToErrorCode, which also reads an stsFailed flag.
 * Runtime exceptions are rethrown on a separate thread and answered with code 13. Only
 * addOrUpdateAccountManager checks the calling uid before acting.
 */
package com.xiaomi.passport;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.accountsdk.account.DeviceDetailFragment;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MiLoginResult;
import com.xiaomi.accountsdk.account.data.NotificationAuthResult;
import com.xiaomi.accountsdk.account.data.NotificationLoginEndParams;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.uicontroller.IMiPassportUIControllerService;
import com.xiaomi.passport.utils.DeviceIdHelper;
import com.xiaomi.passport.utils.EventStatHelper;

import common.Logger;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import network.HttpClient;
import network.HttpRequest;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import request.AccountRequest;

import account.error.ApiException;
import account.error.AuthException;
import account.error.CaptchaException;
import account.error.DeviceIdException;
import account.error.HttpException;
import account.error.ResponseException;
import account.error.ServerException;
import account.error.ServerResponseException;
import account.error.UserNotFoundException;
import account.error.VerificationException;

public class MiPassportUIControllerService extends Service {
    private static final String TAG = "MiPassportUIControllerS";

    /**
     * Created once per service instance and returned from every onBind, so all clients share this
     * one binder; each method builds its own result builder and keeps no state between calls.
     */
    private IMiPassportUIControllerService.Stub mStub = new IMiPassportUIControllerService.Stub() {
        // Allows the call when the caller runs under this app's own uid, or when the uid maps to
        // the package com.xiaomi.finddevice, either by the name the package manager gives the uid
        // or by its list of packages for that uid; any other caller is refused.
        private boolean isCallerAllowed() {
            int uid = Binder.getCallingUid();
            // either in the same app or allow find device app
            if (uid == getApplicationInfo().uid) {
                return true;
            }

            PackageManager packageManager = getPackageManager();
            String callerPackage = packageManager.getNameForUid(uid);
            if (TextUtils.equals(callerPackage, "com.xiaomi.finddevice")) {
                return true;
            }

            // A null list means the package manager knows no packages for this uid, so the caller
            // is refused.
            String[] packages = packageManager.getPackagesForUid(uid);
            if (packages == null) {
                return false;
            }
            return Arrays.asList(packages).contains("com.xiaomi.finddevice");
        }

        @Override
        public void addOrUpdateAccountManager(AccountInfo accountInfo) {
            // A refused caller gets a SecurityException and nothing is saved.
            if(!isCallerAllowed()) {
                throw new SecurityException("no permission");
            }
            AccountManagerHelper.get(MiPassportUIControllerService.this).saveAccountInfo(accountInfo);
        }

        // Result codes: 0 success, 1 captcha needed, 2 second step needed, 3 notification needed,
        // 4 wrong password, 12 no account and no exception, 13 runtime failure; other failures
        // take their code from convertExceptionToErrorCode, e.g. an IOException that is not an
        // SSLException gives 5.
        @Override
        public MiLoginResult loginByPassword(PasswordLoginParams loginParams) {
            AccountInfo accountInfo;
            int errorCode;
            boolean stsFailed = false;
            // Built before the try so every path, success or failure, reports the same userId and
            // serviceId; loginParams must be non-null because it is read outside the try.
            MiLoginResult.Builder resultBuilder = new MiLoginResult.Builder(loginParams.userId, loginParams.serviceId);
            try {
                accountInfo = DeviceIdHelper.loginByPassword(loginParams);
                if (accountInfo != null) {
                    // succeeded
                    return resultBuilder.setAccountInfo(accountInfo).setResultCode(0).build();
                }
                // A null account without an exception counts as a failure with code 12 and
                // stsFailed false.
                errorCode = 12;
            } catch (CaptchaException e) {
                /*
                 * need captcha：需要输验证码
                 */
                Logger.log(TAG, "need Captcha", e);
                return resultBuilder.setCaptchaUrl(e.getCaptchaUrl()).setCaptchaType(e.getCaptchaType()).setResultCode(1).build();
            } catch (VerificationException e) {
                /*
                 * need steps2 login：需要二次验证
                 */
                Logger.log(TAG, "need steps2 login", e);
                return resultBuilder.setLoginData(e.getLoginData()).setToken(e.getToken()).setResultCode(2).build();
            } catch (ServerResponseException e) {
                /*
                 * need notification
                 */
                Logger.log(TAG, "need notification", e);
                return resultBuilder.setDescription(e.getDescription()).setResultCode(3).setServerException(e.getTwoFactorAuthInfo()).build();
            } catch (AuthException e) {
                /*
                 * wrong password：密码错误
                 */
                Logger.log(TAG, "wrong password", e);
                // Code 4 carries the login data, the pass token and the exception's password-error
                // flag.
                return resultBuilder.setLoginData(e.getLoginData()).setCaptchaUrl(e.getPassToken()).setPasswordError(e.isPasswordError()).setResultCode(4).build();
            } catch (InvalidResponseException e) {
                // Caught before the generic Exception so the server's pass-through error info can
                // be attached; when there is none, the code and stsFailed set here fall through to
                // the final failure return.
                Pair<Integer, Boolean> failureInfo = convertExceptionToErrorCode(e);
                errorCode = failureInfo.first;
                stsFailed = failureInfo.second;
                PassThroughErrorInfo errorInfo = e.getPassThroughErrorInfo();
                if (errorInfo != null) {
                    return resultBuilder.setResultCode(errorCode).setStsFailed(stsFailed).setPassThroughErrorInfo(errorInfo).build();
                }
            } catch (RuntimeException e) {
                // Must come before the Exception catch, since RuntimeException is an Exception;
                // the caller gets code 13 while the exception itself is rethrown on another
                // thread.
                letCrashAsync(e);
                Logger.log(TAG, "runtime exception", e);
                return resultBuilder.setResultCode(13).build();
            } catch (Exception e) {
                // The converter throws IllegalStateException for types it does not list, and that
                // exception leaves this method instead of producing a result.
                Pair<Integer, Boolean> failureInfo = convertExceptionToErrorCode(e);
                errorCode = failureInfo.first;
                stsFailed = failureInfo.second;
            }

            // failed
            return resultBuilder.setResultCode(errorCode).setStsFailed(stsFailed).build();
        }

        // Same code scheme as loginByPassword, except that a VerificationException here means the
        // second-step code was wrong and yields 11 rather than 2.
        @Override
        public MiLoginResult loginByStep2(Step2LoginParams step2LoginParams) {
            AccountInfo accountInfo = null;
            int errorCode;
            boolean stsFailed = false;
            MiLoginResult.Builder resultBuilder = new MiLoginResult.Builder(step2LoginParams.userId, step2LoginParams.serviceId);
            try {
                accountInfo = DeviceIdHelper.loginByStep2(step2LoginParams);
                if (accountInfo != null) {
                    // succeeded
                    return resultBuilder.setAccountInfo(accountInfo).setResultCode(0).build();
                }
                errorCode = 12;
            } catch (VerificationException e) {
                /*
                 * wrong step2 code：二次验证验证码错误
                 */
                Logger.log(TAG, "wrong step2 code", e);
                errorCode = 11;
            } catch (RuntimeException e) {
                letCrashAsync(e);
                Logger.log(TAG, "runtime exception", e);
                return resultBuilder.setResultCode(13).build();
            } catch (Exception e) {
                Pair<Integer, Boolean> failureInfo = convertExceptionToErrorCode(e);
                errorCode = failureInfo.first;
                stsFailed = failureInfo.second;
            }

            // failed
            return resultBuilder.setResultCode(errorCode).setStsFailed(stsFailed).build();
        }

        // Fetches resultUrl as a key-value map and copies four fields into the result; a null
        // response or null content returns null, as do the caught network, access and auth
        // failures.
        @Override
        public NotificationAuthResult onNotificationAuthEnd(String resultUrl) {
            try {
                HttpRequest.Response authResponse = HttpClient.getAsMap(resultUrl, null, null, false);
                Map<String, String> resultMap = authResponse != null ? authResponse.getContent() : null;
                if (resultMap != null) {
                    // Keys missing from the map leave the matching fields null, since Map.get
                    // returns null for them.
                    return new NotificationAuthResult.Builder()
                            .setUserId(resultMap.get("userId"))
                            .setServiceToken(resultMap.get("serviceToken"))
                            .setPassportSecurityPh(resultMap.get("passportsecurity_ph"))
                            .setPassportSecuritySlh(resultMap.get("passportsecurity_slh"))
                            .build();
                }
            } catch (RuntimeException e) {
                letCrashAsync(e);
                Logger.log(TAG, "runtime exception", e);
            } catch (IOException e) {
                Logger.log(TAG, "network error", e);
            } catch (AccessDeniedException e) {
                Logger.log(TAG, "access denied", e);
            } catch (AuthFailedException e) {
                Logger.log(TAG, "auth error", e);
            }
            return null;
        }

        // Builds an AccountRequest from the params' userId, passToken and serviceId and logs in by
        // notification; codes follow loginByPassword, but code 3 here carries no two-factor info
        // and code 4 no password-error flag.
        @Override
        public MiLoginResult onNotificationLoginEnd(NotificationLoginEndParams notificationLoginEndParams) {
            int errorCode;
            boolean stsFailed = false;
            MiLoginResult.Builder resultBuilder = new MiLoginResult.Builder(notificationLoginEndParams.userId, notificationLoginEndParams.serviceId);
            try {
                AccountRequest request = new AccountRequest.Builder()
                        .setUserId(notificationLoginEndParams.userId)
                        .setPassToken(notificationLoginEndParams.passToken)
                        .setServiceId(notificationLoginEndParams.serviceId)
                        .build();

                AccountInfo accountInfo = DeviceIdHelper.loginByNotification(MiPassportUIControllerService.this, request);
                if (accountInfo != null) {
                    // succeeded
                    return resultBuilder.setAccountInfo(accountInfo).setResultCode(0).build();
                }
                errorCode = 12;
            } catch (ServerResponseException e) {
                /*
                 * need notification
                 */
                Logger.log(TAG, "need notification", e);
                return resultBuilder.setDescription(e.getDescription()).setResultCode(3).build();
            } catch (AuthException e) {
                return resultBuilder.setLoginData(e.getLoginData()).setCaptchaUrl(e.getPassToken()).setResultCode(4).build();
            } catch (RuntimeException e) {
                letCrashAsync(e);
                Logger.log(TAG, "runtime exception", e);
                return resultBuilder.setResultCode(13).build();
            } catch (Exception e) {
                Pair<Integer, Boolean> failureInfo = convertExceptionToErrorCode(e);
                errorCode = failureInfo.first;
                stsFailed = failureInfo.second;
            }

            // failed
            return resultBuilder.setResultCode(errorCode).setStsFailed(stsFailed).build();
        }
    };

    /**
     * Maps a checked failure to a result code plus an stsFailed flag. Order matters:
     * SSLHandshakeException extends SSLException, which extends IOException, so the narrower
     * checks come first; a handshake failure gives 14, another SSL failure 10, other I/O 5. Types
     * not listed throw IllegalStateException.
     */
    private Pair<Integer, Boolean> convertExceptionToErrorCode(Exception e) {
        int errorCode;
        boolean stsFailed;
        if (e instanceof SSLHandshakeException) {
            Logger.log(TAG, "system time error", e);
            // Records a statistics event for handshake failures; the plain SSL branch records
            // none.
            EventStatHelper.recordEvent(923575001);
            errorCode = 14;
        } else if (e instanceof SSLException) {
            Logger.log(TAG, "system time or network error", e);
            errorCode = 10;
        } else if (e instanceof IOException) {
            Logger.log(TAG, "network error", e);
            EventStatHelper.recordEvent(923575003);
            errorCode = 5;
        } else if (e instanceof DeviceIdException) {
            Logger.log(TAG, "illegal deviceId", e);
            errorCode = 9;
        } else if (e instanceof UserNotFoundException) {
            Logger.log(TAG, "invalid user name", e);
            errorCode = 8;
        } else if (e instanceof AccessDeniedException) {
            Logger.log(TAG, "access denied", e);
            errorCode = 7;
        } else if (e instanceof AuthFailedException) {
            Logger.log(TAG, "auth error", e);
            errorCode = 6;
        } else if (e instanceof ApiException) {
            Logger.log(TAG, "package name is denied", e);
            errorCode = 7;
        } else if (e instanceof InvalidResponseException) {
            Logger.log(TAG, "invalid response", e);
            errorCode = 6;
        } else {
            // should not happen
            Logger.log(TAG, "this exception should not happen", e);
            throw new IllegalStateException(e);
        }

        // stsFailed comes from whichever of these three exception types matches first; any other
        // exception reports false, so an exception outside all three that got code 9 yields (9,
        // false).
        if (e instanceof ServerException) {
            stsFailed = ((ServerException) e).stsFailed;
        } else if (e instanceof ResponseException) {
            stsFailed = ((ResponseException) e).stsFailed;
        } else if (e instanceof HttpException) {
            stsFailed = ((HttpException) e).stsFailed;
        } else {
            stsFailed = false;
        }

        return Pair.create(errorCode, stsFailed);
    }

    /**
     * Starts a thread that only rethrows e, so the exception goes uncaught there and reaches that
     * thread's uncaught-exception handler, which on Android by default ends the process, while the
     * binder method still returns normally.
     */
    private void letCrashAsync(final RuntimeException e) {
        new Thread() {
            @Override
            public void run() {
                throw e;
            }
        }.start();
    }

    /**
     * Every bind, whatever the intent, gets the same stub.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mStub;
    }

    /**
     * onCreate runs before onBind, so DeviceDetailFragment is initialized before any client
     * receives the binder.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        DeviceDetailFragment.initialize(getApplication());
    }
}
