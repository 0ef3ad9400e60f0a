package com.xiaomi.passport.utils;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import java.io.IOException;

import account.error.ApiException;
import account.error.AuthException;
import account.error.CaptchaException;
import account.error.DeviceIdException;
import account.error.ServerResponseException;
import account.error.UserNotFoundException;
import account.error.VerificationException;
import request.AccountRequest;

/**
 * The sign-in calls of {@link DeviceIdHelper} for callers that handle the account SDK's own
 * exceptions (InvalidCredentialException, NeedCaptchaException, ...), and the signed-in account.
 */
public final class AccountHelper {
    private static final String WEB_SSO_PREFIX = "weblogin:";

    private AccountHelper() {
    }

    public static Account getXiaomiAccount(Context context) {
        return AccountManagerHelper.get(context).getXiaomiAccount();
    }

    public static boolean checkAccountAvailable(Context context) {
        return getXiaomiAccount(context) != null;
    }

    public static boolean isWebSsoAuthTokenType(String authTokenType) {
        return authTokenType != null && authTokenType.startsWith(WEB_SSO_PREFIX);
    }

    public static boolean isTrustedWebSsoUrl(String url) {
        return DeviceIdHelper.isTrustedUrl(url);
    }

    public static AccountInfo getServiceTokenByPassword(String user, String password, String captchaCode, String captchaIck,
                                                        String serviceId)
            throws IOException, IllegalDeviceException, InvalidResponseException, InvalidCredentialException,
            AccessDeniedException, AuthenticationFailureException, NeedVerificationException, NeedCaptchaException,
            InvalidUserNameException {
        PasswordLoginParams params = new PasswordLoginParams.Builder().setUserId(user).setPassword(password)
                .setCaptchaCode(captchaCode).setCaptchaIck(captchaIck).setServiceId(serviceId).build();
        try {
            return DeviceIdHelper.loginByPassword(params);
        } catch (AuthException e) {
            throw new InvalidCredentialException(e.serverCode, e.desc, null);
        } catch (CaptchaException e) {
            throw new NeedCaptchaException(e.getCaptchaUrl());
        } catch (VerificationException e) {
            throw new NeedVerificationException(e.getLoginData(), e.getToken(), e.getVerifyUrl());
        } catch (UserNotFoundException e) {
            throw new InvalidUserNameException();
        } catch (ServerResponseException e) {
            throw new InvalidResponseException("sign-in needs the user's approval: " + e.getDescription(), e);
        } catch (DeviceIdException e) {
            throw new IllegalDeviceException(String.valueOf(e.getMessage()));
        }
    }

    public static AccountInfo getServiceTokenByPassToken(String userId, String passToken, String serviceId)
            throws IOException, IllegalDeviceException, InvalidResponseException, InvalidCredentialException,
            AccessDeniedException, AuthenticationFailureException, InvalidUserNameException, NeedNotificationException {
        return getServiceTokenByPassToken(userId, passToken, serviceId, null);
    }

    /** With {@code autoLoginUrl}, the result's auto-login address signs that web page in. */
    public static AccountInfo getServiceTokenByPassToken(String userId, String passToken, String serviceId, String autoLoginUrl)
            throws IOException, IllegalDeviceException, InvalidResponseException, InvalidCredentialException,
            AccessDeniedException, AuthenticationFailureException, InvalidUserNameException, NeedNotificationException {
        AccountRequest request = new AccountRequest.Builder().setUserId(userId).setPassToken(passToken)
                .setServiceId(serviceId).setWebSsoUrl(autoLoginUrl).build();
        try {
            return DeviceIdHelper.getAccountInfo(null, request);
        } catch (AuthException e) {
            throw new InvalidCredentialException(e.serverCode, e.desc, null);
        } catch (ApiException e) {
            throw new AccessDeniedException(e.serverCode, e.desc);
        } catch (UserNotFoundException e) {
            throw new InvalidUserNameException();
        } catch (ServerResponseException e) {
            throw new NeedNotificationException(e.getDescription());
        } catch (DeviceIdException e) {
            throw new IllegalDeviceException(String.valueOf(e.getMessage()));
        }
    }
}
