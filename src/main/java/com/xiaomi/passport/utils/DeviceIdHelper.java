package com.xiaomi.passport.utils;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.request.SimpleRequestForAccount;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import account.error.ApiException;
import account.error.AuthException;
import account.error.CaptchaException;
import account.error.DeviceIdException;
import account.error.ServerResponseException;
import account.error.UserNotFoundException;
import account.error.VerificationException;

/**
 * The sign-in calls to the account server: password login, its second step, the pass-token login
 * after a notification, and service tokens for a signed-in account. Each returns the account's
 * {@link AccountInfo} (user id, pass token, service token and its security), or throws the error
 * the server's result code names.
 *
 * <p>A sign-in goes: the sign-in page's meta data (serviceLogin), the credentials with that meta
 * data (serviceLoginAuth2 or loginStep2), then the service token from the returned STS address,
 * signed with the returned security.
 */
public final class DeviceIdHelper {
    /** Result codes of the account server's sign-in answers. */
    public static final int CODE_OK = 0;
    public static final int CODE_LOGIN_REQUIRED = 70016;
    public static final int CODE_USER_NOT_FOUND = 70014;
    public static final int CODE_NEED_CAPTCHA = 87001;
    public static final int CODE_NEED_STEP2 = 81003;
    public static final int CODE_WRONG_STEP2_CODE = 81004;
    public static final int CODE_NEED_NOTIFICATION = 81005;
    public static final int CODE_PACKAGE_DENIED = 70025;

    private static final String DEFAULT_SERVICE_ID = "passportapi";

    private DeviceIdHelper() {
    }

    public static AccountInfo loginByPassword(PasswordLoginParams params)
            throws IOException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException,
            AuthException, CaptchaException, VerificationException, UserNotFoundException, ServerResponseException,
            DeviceIdException {
        if (params == null || TextUtils.isEmpty(params.userId) || params.password == null) {
            throw new IllegalArgumentException("user id and password are required");
        }
        String serviceId = serviceIdOrDefault(params.serviceId);
        String deviceId = TextUtils.isEmpty(params.deviceId) ? getDeviceId() : params.deviceId;
        MetaLoginData meta = getMetaLoginData(serviceId, deviceId);

        Map<String, String> form = new HashMap<>();
        form.put("user", params.userId);
        form.put("hash", passwordHash(params.password));
        form.put("sid", serviceId);
        form.put("_json", "true");
        putMeta(form, meta);
        putIfNotEmpty(form, "captCode", params.captchaCode);
        putIfNotEmpty(form, "verifyToken", params.verifyToken);
        putIfNotEmpty(form, "securityToken", params.securityToken);
        putIfNotEmpty(form, "ticketToken", params.ticketToken);
        Map<String, String> cookies = deviceCookies(deviceId);
        putIfNotEmpty(cookies, "ick", params.captchaIck);

        JSONObject answer = readJson(SimpleRequest.postAsString(AccountConstants.URL_LOGIN, form, cookies, true));
        return finishLogin(answer, params.userId, serviceId, meta, params.returnStsUrl);
    }

    /** The same sign-in as {@link #loginByPassword}. */
    public static AccountInfo loginWithPassword(PasswordLoginParams params)
            throws IOException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException,
            AuthException, CaptchaException, VerificationException, UserNotFoundException, ServerResponseException,
            DeviceIdException {
        return loginByPassword(params);
    }

    public static AccountInfo loginByStep2(Step2LoginParams params)
            throws IOException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException,
            AuthException, CaptchaException, VerificationException, UserNotFoundException, ServerResponseException,
            DeviceIdException {
        if (params == null || TextUtils.isEmpty(params.userId) || TextUtils.isEmpty(params.step1Token)) {
            throw new IllegalArgumentException("user id and step 1 token are required");
        }
        String serviceId = serviceIdOrDefault(params.serviceId);
        String deviceId = getDeviceId();
        MetaLoginData meta = params.metaLoginData != null ? params.metaLoginData : getMetaLoginData(serviceId, deviceId);

        Map<String, String> form = new HashMap<>();
        form.put("user", params.userId);
        form.put("token", params.step1Token);
        form.put("code", params.step2code == null ? "" : params.step2code);
        form.put("trust", params.trust ? "true" : "false");
        form.put("sid", serviceId);
        form.put("_json", "true");
        putMeta(form, meta);

        JSONObject answer = readJson(SimpleRequest.postAsString(AccountConstants.URL_LOGIN_AUTH_STEP2, form, deviceCookies(deviceId), true));
        return finishLogin(answer, params.userId, serviceId, meta, false);
    }

    /**
     * A sign-in with a phone number and the ticket token that checking its SMS code gave, or with
     * the activator token and number hash that certified the SIM's number.
     */
    public static AccountInfo loginByPhoneTicket(PhoneTicketLoginParams params)
            throws IOException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException,
            AuthException, CaptchaException, VerificationException, UserNotFoundException, ServerResponseException,
            DeviceIdException {
        ActivatorPhoneInfo activator = params == null ? null : params.activatorPhoneInfo;
        String phone = params == null ? null : TextUtils.isEmpty(params.phone) && activator != null ? activator.phone : params.phone;
        if (TextUtils.isEmpty(phone) || (TextUtils.isEmpty(params.ticketToken) && TextUtils.isEmpty(params.ticket)
                && (activator == null || TextUtils.isEmpty(activator.activatorToken)))) {
            throw new IllegalArgumentException("phone and ticket token (or SMS ticket, or activator token) are required");
        }
        String serviceId = serviceIdOrDefault(params.serviceId);
        String deviceId = getDeviceId();
        MetaLoginData meta = getMetaLoginData(serviceId, deviceId);
        Map<String, String> form = new HashMap<>();
        form.put("user", phone);
        putIfNotEmpty(form, "ticketToken", params.ticketToken);
        putIfNotEmpty(form, "ticket", params.ticket);
        if (activator != null) {
            putIfNotEmpty(form, "activatorToken", activator.activatorToken);
            putIfNotEmpty(form, "phoneHash", activator.phoneHash);
        }
        form.put("sid", serviceId);
        form.put("_json", "true");
        putMeta(form, meta);
        putIfNotEmpty(form, "region", params.region);
        JSONObject answer = readJson(SimpleRequest.postAsString(AccountConstants.URL_LOGIN_BY_PHONE_TICKET, form, deviceCookies(deviceId), true));
        return finishLogin(answer, phone, serviceId, meta, false);
    }

    /** After the user approved the sign-in on a notification page: signs in with the pass token it gave. */
    public static AccountInfo loginByNotification(Context context, request.AccountRequest request)
            throws IOException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException,
            AuthException, ApiException, UserNotFoundException, ServerResponseException, DeviceIdException {
        return getAccountInfo(context, request);
    }

    /**
     * A service token for a signed-in account, by its pass token. With a web sign-in address in the
     * request, the result's auth token is the signed address that signs that page in.
     */
    public static AccountInfo getAccountInfo(Context context, request.AccountRequest request)
            throws IOException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException,
            AuthException, ApiException, UserNotFoundException, ServerResponseException, DeviceIdException {
        if (request == null || TextUtils.isEmpty(request.userId) || TextUtils.isEmpty(request.passToken)) {
            throw new IllegalArgumentException("user id and pass token are required");
        }
        String serviceId = request.webSsoUrl != null
                ? Uri.parse(request.webSsoUrl).getQueryParameter("sid") : request.serviceId;
        serviceId = serviceIdOrDefault(serviceId);
        Map<String, String> cookies = deviceCookies(getDeviceId());
        cookies.put("userId", request.userId);
        cookies.put("passToken", request.passToken);
        Map<String, String> query = new HashMap<>();
        query.put("sid", serviceId);
        query.put("_json", "true");
        if (!TextUtils.isEmpty(request.packageName)) {
            query.put("callerPackage", request.packageName);
        }
        JSONObject answer = readJson(SimpleRequest.getAsString(AccountConstants.URL_SERVICE_LOGIN, query, cookies, true));
        if (answer.optInt("code", -1) == CODE_PACKAGE_DENIED) {
            throw new ApiException(CODE_PACKAGE_DENIED, answer.optString("description", "package denied"));
        }
        AccountInfo info;
        try {
            info = finishLogin(answer, request.userId, serviceId, null, request.webSsoUrl != null);
        } catch (CaptchaException | VerificationException e) {
            throw new InvalidResponseException("a pass-token sign-in can't answer a captcha or a second step", e);
        }
        if (request.webSsoUrl == null) {
            return info;
        }
        return new AccountInfo.Builder().userId(info.userId).encryptedUserId(info.encryptedUserId)
                .passToken(info.passToken).serviceId(serviceId).security(info.security)
                .autoLoginUrl(info.autoLoginUrl).authToken(info.autoLoginUrl).build();
    }

    /**
     * The AccountManager result of a token request: the user id, the account type and the service's
     * auth token ("serviceToken,security"); with {@code withPassToken}, the pass token as well.
     */
    public static Bundle toBundle(AccountInfo accountInfo, boolean withPassToken) {
        if (accountInfo == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, accountInfo.getUserId());
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.xiaomi");
        bundle.putString(AccountManager.KEY_AUTHTOKEN, accountInfo.getAuthToken());
        bundle.putString("encrypted_user_id", accountInfo.getEncryptedUserId());
        if (withPassToken) {
            bundle.putString("passToken", accountInfo.getPassToken());
        }
        return bundle;
    }

    /** The answer to the authenticator's caller after a sign-in; with {@code retry} it is asked to request the token again. */
    public static Bundle toAuthenticatorBundle(AccountInfo accountInfo, boolean retry) {
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, accountInfo.getUserId());
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.xiaomi");
        if (retry) {
            bundle.putBoolean("retry", true);
        } else if (!TextUtils.isEmpty(accountInfo.getServiceToken())) {
            bundle.putString(AccountManager.KEY_AUTHTOKEN, accountInfo.getAuthToken());
        }
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return bundle;
    }

    /** The result a sign-in screen hands back: success with the account name, or the error. */
    public static Bundle buildResultBundle(int result, String username, String errorMsg) {
        Bundle bundle = new Bundle();
        boolean ok = result == Activity.RESULT_OK;
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, ok);
        if (ok) {
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, username);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.xiaomi");
        } else {
            bundle.putInt(AccountManager.KEY_ERROR_CODE, result == Activity.RESULT_CANCELED
                    ? AccountManager.ERROR_CODE_CANCELED : result);
            bundle.putString(AccountManager.KEY_ERROR_MESSAGE, errorMsg == null ? "login failed" : errorMsg);
        }
        return bundle;
    }

    /**
     * Whether a web sign-in address belongs to the account server: https on the server's domain or
     * one of its sub-domains, or the server that {@link AccountConstants#SERVER_PROPERTY} names.
     */
    public static boolean isTrustedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        String base = System.getProperty(AccountConstants.SERVER_PROPERTY);
        if (!TextUtils.isEmpty(base)) {
            Uri server = Uri.parse(base);
            if (host.equalsIgnoreCase(server.getHost()) && uri.getPort() == server.getPort()) {
                return true;
            }
        }
        String domain = Uri.parse(AccountConstants.ACCOUNT_DOMAIN).getHost();
        domain = domain.substring(domain.indexOf('.') + 1);
        host = host.toLowerCase(Locale.ROOT);
        return "https".equalsIgnoreCase(uri.getScheme()) && (host.equals(domain) || host.endsWith("." + domain));
    }

    /** This device's id as the server knows it. */
    public static String getDeviceId() {
        return SimpleRequestForAccount.getDeviceId();
    }

    /** The hash of a password that the sign-in sends instead of the password. */
    public static String passwordHash(String password) {
        return AccountApi.passwordHash(password);
    }

    /** The signature of an STS request: Base64 of SHA-1 over "nonce=NONCE&SECURITY". */
    public static String stsClientSign(String nonce, String security) {
        return Base64.encodeToString(digest("SHA-1", "nonce=" + nonce + "&" + security), Base64.NO_WRAP);
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String serviceIdOrDefault(String serviceId) {
        return TextUtils.isEmpty(serviceId) ? DEFAULT_SERVICE_ID : serviceId;
    }

    private static Map<String, String> deviceCookies(String deviceId) {
        Map<String, String> cookies = new HashMap<>();
        cookies.put("deviceId", deviceId);
        return cookies;
    }

    private static void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    private static void putMeta(Map<String, String> form, MetaLoginData meta) {
        if (meta != null) {
            putIfNotEmpty(form, "_sign", meta.sign);
            putIfNotEmpty(form, "qs", meta.qs);
            putIfNotEmpty(form, "callback", meta.callback);
        }
    }

    private static MetaLoginData getMetaLoginData(String serviceId, String deviceId)
            throws IOException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException {
        Map<String, String> query = new HashMap<>();
        query.put("sid", serviceId);
        query.put("_json", "true");
        JSONObject answer = readJson(SimpleRequest.getAsString(AccountConstants.URL_SERVICE_LOGIN, query, deviceCookies(deviceId), true));
        return new MetaLoginData(answer.optString("_sign", null), answer.optString("qs", null), answer.optString("callback", null));
    }

    private static JSONObject readJson(SimpleRequest.StringContent content) throws InvalidResponseException {
        if (content == null || content.getBody() == null) {
            throw new InvalidResponseException("empty response");
        }
        try {
            return new JSONObject(content.getBody());
        } catch (JSONException e) {
            throw new InvalidResponseException("response is not json: " + content.getBody(), e);
        }
    }

    /**
     * Turns a sign-in answer into the account's info, fetching the service token from the STS
     * address unless only that address is wanted; any other result code becomes its error.
     */
    private static AccountInfo finishLogin(JSONObject answer, String userId, String serviceId, MetaLoginData meta,
                                           boolean returnStsUrl)
            throws IOException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException,
            AuthException, CaptchaException, VerificationException, UserNotFoundException, ServerResponseException {
        int code = answer.optInt("code", -1);
        String description = answer.optString("description", "");
        switch (code) {
            case CODE_OK:
                break;
            case CODE_LOGIN_REQUIRED:
                throw new AuthException(code, description, answer.optBoolean("passwordError", false))
                        .setLoginData(meta);
            case CODE_USER_NOT_FOUND:
                throw new UserNotFoundException();
            case CODE_NEED_CAPTCHA:
                throw new CaptchaException(code, description, AccountConstants.resolve(AccountConstants.ACCOUNT_DOMAIN)
                        + answer.optString("captchaUrl", ""), answer.optString("captchaType", "image"));
            case CODE_NEED_STEP2:
                throw new VerificationException(meta, answer.optString("step1Token", null), answer.optString("notificationUrl", null));
            case CODE_NEED_NOTIFICATION:
                throw new ServerResponseException(String.valueOf(code), answer.optString("notificationUrl", description),
                        ServerResponseException.TwoFactorAuthInfo.create(answer.optJSONObject("identity")));
            default:
                throw new InvalidResponseException(code, description, new PassThroughErrorInfo(answer));
        }
        String passToken = answer.optString("passToken", null);
        String security = answer.optString("ssecurity", null);
        String location = answer.optString("location", null);
        String nonce = answer.optString("nonce", null);
        if (TextUtils.isEmpty(passToken) || TextUtils.isEmpty(security) || TextUtils.isEmpty(location)) {
            throw new InvalidResponseException("sign-in answer without tokens");
        }
        String stsUrl = Uri.parse(location).buildUpon()
                .appendQueryParameter("clientSign", stsClientSign(nonce, security)).build().toString();
        AccountInfo.Builder builder = new AccountInfo.Builder()
                .userId(answer.optString("userId", userId))
                .encryptedUserId(answer.optString("cUserId", null))
                .passToken(passToken)
                .serviceId(serviceId)
                .security(security)
                .pSecurity(answer.optString("psecurity", null))
                .hasPwd(answer.optBoolean("hasPwd", true))
                .autoLoginUrl(stsUrl);
        if (returnStsUrl) {
            return builder.build();
        }
        JSONObject sts = readJson(SimpleRequest.getAsString(stsUrl, null, null, true));
        String serviceToken = sts.optString("serviceToken", null);
        if (sts.optInt("code", -1) != CODE_OK || TextUtils.isEmpty(serviceToken)) {
            InvalidResponseException e = new InvalidResponseException(sts.optInt("code", -1), sts.optString("description", "no service token"));
            e.setStsUrl(location);
            throw e;
        }
        return builder.serviceToken(serviceToken).build();
    }
}
