package com.xiaomi.accountsdk.account;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PassportInfo;
import model.AccountSettingsData;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.passport.data.XMPassportInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import account.error.CaptchaException;
import account.error.ParamException;
import account.error.RequestException;
import account.error.RequestFailedException;
import account.error.ServerException;
import account.error.ServiceException;
import query.UserInfoQuery;
import exception.AuthFailedException;

/**
 * The account server's API calls that are not sign-ins: registration, account data, devices. Each
 * answer is a JSON object whose "code" is 0 on success; any other code becomes the exception its
 * callers handle, with the server's own description for the user.
 */
public final class AccountApi {
    public static final int CODE_OK = 0;
    public static final int CODE_INVALID_PARAMS = 70001;
    public static final int CODE_NEED_CAPTCHA = 87001;
    static final int CODE_LOGIN_REQUIRED = 70016;

    static final String URL_SEND_PHONE_REGISTER_TICKET = AccountConstants.URL_ACCOUNT_BASE + "/pass/sendPhoneRegTicket";
    static final String URL_SEND_PHONE_LOGIN_TICKET = AccountConstants.URL_ACCOUNT_BASE + "/pass/sendPhoneLoginTicket";
    static final String URL_REGISTER_BY_PHONE = AccountConstants.URL_ACCOUNT_BASE + "/pass/regByPhone";
    static final String URL_SEND_EMAIL_CODE = AccountConstants.USER_API_URL_BASE + "/user/sendBindCode";
    static final String URL_VERIFY_EMAIL = AccountConstants.USER_API_URL_BASE + "/user/verifyEmail";
    static final String URL_ACCOUNT_SETTINGS = AccountConstants.USER_API_URL_BASE + "/user/accountSettings";
    static final String URL_UPLOAD_ACCOUNT_LOGIN = AccountConstants.DEVICE_API_URL_BASE + "/api/user/device/login";
    static final String URL_COUNTRY_CODES = AccountConstants.URL_ACCOUNT_BASE + "/pass/countryCodes";
    static final String URL_ACCOUNT_INFOS = AccountConstants.URL_ACCOUNT_BASE + "/pass/accountInfos";
    static final String URL_ACTIVATOR_USER_INFO = AccountConstants.URL_ACCOUNT_BASE + "/pass/activatorUserInfo";
    static final String URL_PASS_TOKEN_FROM_APP = AccountConstants.URL_ACCOUNT_BASE + "/pass/passTokenFromApp";
    static final String URL_DEVICE_LIST = AccountConstants.DEVICE_API_URL_BASE + "/api/user/device/list";
    static final String URL_DEVICE_INFO = AccountConstants.DEVICE_API_URL_BASE + "/api/user/device/info";
    static final String URL_UPLOAD_DEVICE_INFO = AccountConstants.DEVICE_API_URL_BASE + "/api/user/device/upload";
    static final String URL_OAUTH_AUTHORIZE = AccountConstants.OAUTH_URL_BASE + "authorize";
    static final int DEVICE_PAGE_SIZE = 10;
    static final String URL_NOTIFICATION_BY_LOCALE = AccountConstants.URL_ACCOUNT_BASE + "/pass/notificationByLocale";
    static final String URL_REVOKE_PRIVACY_LOCATION = AccountConstants.URL_ACCOUNT_BASE + "/pass/privacy/revokeLocation";
    static final String URL_REJECT_INVITATION = AccountConstants.USER_API_URL_BASE + "/user/invitation/reject";
    static final String URL_REFRESH_PASS_TOKEN = AccountConstants.URL_ACCOUNT_BASE + "/pass/refreshPassToken";
    static final String URL_SET_PASSWORD = AccountConstants.URL_ACCOUNT_BASE + "/pass/setPassword";
    static final String URL_LOGIN_BY_IDENTITY_TOKEN = AccountConstants.URL_ACCOUNT_BASE + "/pass/loginByIdentityToken";
    static final String URL_PHONE_LOGIN_TYPE = AccountConstants.URL_ACCOUNT_BASE + "/pass/phoneLoginType";
    static final String URL_SCENE_ALERT = AccountConstants.URL_ACCOUNT_BASE + "/pass/sceneAlert";
    static final String URL_SEND_EMAIL_REGISTER_TICKET = AccountConstants.URL_ACCOUNT_BASE + "/pass/sendEmailRegTicket";
    static final String URL_REGISTER_BY_EMAIL = AccountConstants.URL_ACCOUNT_BASE + "/pass/regByEmail";
    static final String URL_RESET_PASSWORD = AccountConstants.URL_ACCOUNT_BASE + "/pass/resetPassword";
    static final String URL_QR_LOGIN = AccountConstants.URL_ACCOUNT_BASE + "/pass/qrLogin/create";
    static final int CODE_INVALID_PHONE = 70005;
    static final String URL_FIDO2_REGISTRATION_OPTIONS = AccountConstants.USER_API_URL_BASE + "/user/fido2/registrationOptions";
    static final String URL_FIDO2_REGISTER = AccountConstants.USER_API_URL_BASE + "/user/fido2/register";
    static final String URL_FIDO2_DELETE = AccountConstants.USER_API_URL_BASE + "/user/fido2/delete";
    static final String URL_FIDO2_AUTHENTICATION_OPTIONS = AccountConstants.URL_ACCOUNT_BASE + "/pass/fido2/authenticationOptions";
    static final String URL_FIDO2_AUTHENTICATE = AccountConstants.URL_ACCOUNT_BASE + "/pass/fido2/authenticate";
    static final String URL_FIDO2_LOGIN = AccountConstants.URL_ACCOUNT_BASE + "/pass/fido2/login";
    static final String URL_FIDO2_CHECK_REGISTERED = AccountConstants.URL_ACCOUNT_BASE + "/pass/fido2/checkRegistered";
    static final String URL_FIDO2_VALID_USERS = AccountConstants.URL_ACCOUNT_BASE + "/pass/fido2/validUsers";

    private AccountApi() {
    }

    /** The body of an answer, or null for none. */
    public static String getResponseContent(SimpleRequest.StringContent response) {
        return response == null ? null : response.getBody();
    }

    public static String getResponseString(SimpleRequest.StringContent response) {
        return getResponseContent(response);
    }

    public static String getResponseBody(SimpleRequest.StringContent response) {
        return getResponseContent(response);
    }

    /** The hash of a password that sign-in and registration send instead of it: MD5, upper-case hex. */
    public static String passwordHash(String password) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format(Locale.ROOT, "%02X", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * The phone country codes the server offers for {@code locale}: the answer's JSON text,
     * {"code":0,"data":{category:[{"C":name,"N":"+code","B":iso},...]}}.
     */
    public static String getCloudCountryCodes(String locale) throws IOException, AccessDeniedException, AuthFailedException {
        Map<String, String> query = new HashMap<>();
        putIfNotNull(query, "locale", locale);
        return getResponseContent(SimpleRequest.getAsString(URL_COUNTRY_CODES, query, null, true));
    }

    /**
     * Which accounts that other apps on the phone are signed in to the server confirms: for each
     * account name, the masked phones those apps hold. The answer lists the accounts whose bound
     * phone has one of those masks, with the server's mask of it.
     */
    public static List<AccountInfo> queryAccountInfos(Map<String, List<String>> phoneMasksByUserId)
            throws IOException, AuthFailedException, InvalidResponseException {
        Map<String, String> form = new HashMap<>();
        form.put("accounts", new JSONObject((Map) phoneMasksByUserId).toString());
        JSONObject answer;
        try {
            answer = checkResult(SimpleRequest.postAsString(URL_ACCOUNT_INFOS, form, null, true));
        } catch (AccessDeniedException | CaptchaException | ParamException e) {
            throw new InvalidResponseException("account infos refused: " + e.getMessage(), e);
        }
        JSONObject data = answer.optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("list");
        List<AccountInfo> accounts = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && item.optString("userId", null) != null) {
                accounts.add(new AccountInfo.Builder().userId(item.optString("userId"))
                        .phoneMask(item.optString("phone", null)).build());
            }
        }
        return accounts;
    }

    /**
     * Tells which account uses the SIM number certified by {@code query}'s activator token and phone
     * hash, and whether that account may have been recycled.
     */
    public static RegisterUserInfo queryUserInfo(UserInfoQuery query)
            throws AccessDeniedException, AuthFailedException, IOException, InvalidResponseException,
            RequestFailedException, ServiceException {
        Map<String, String> form = new HashMap<>();
        form.put("activatorToken", query.phoneInfo.activatorToken);
        form.put("phoneHash", query.phoneInfo.phoneHash);
        putIfNotNull(form, "sid", query.serviceId);
        putIfNotNull(form, "userId", query.userId);
        JSONObject data;
        try {
            data = checkResult(SimpleRequest.postAsString(URL_ACTIVATOR_USER_INFO, form, null, true)).optJSONObject("data");
        } catch (CaptchaException | ParamException e) {
            throw new RequestFailedException(e.getMessage());
        }
        if (data == null) {
            throw new InvalidResponseException("user info answer without data");
        }
        RegisterUserInfo.RegisterStatus status;
        try {
            status = RegisterUserInfo.RegisterStatus.valueOf(data.optString("status"));
        } catch (IllegalArgumentException e) {
            throw new InvalidResponseException("unknown phone status: " + data.optString("status"), e);
        }
        return new RegisterUserInfo(status, data.optBoolean("needCheckRecycled"), data.optString("userId", null),
                data.optString("userName", null), data.optString("maskedUserId", null), data.optString("avatarAddress", null),
                data.optString("phone", null), data.optString("ticketToken", null), data.optBoolean("registerPwd"));
    }

    /** A pass token that another app's sign-in was exchanged for. */
    public static class AppPassToken {
        public final AccountInfo tokenInfo;

        AppPassToken(AccountInfo tokenInfo) {
            this.tokenInfo = tokenInfo;
        }
    }

    /**
     * Exchanges the service token another app holds for {@code userId} for this app's pass token;
     * {@code scene} names why.
     */
    public static AppPassToken getPassTokenFromApp(String userId, String serviceToken, String scene)
            throws AuthFailedException, InvalidResponseException, IOException {
        Map<String, String> form = new HashMap<>();
        form.put("userId", userId);
        putIfNotNull(form, "serviceToken", serviceToken);
        putIfNotNull(form, "scene", scene);
        JSONObject data;
        try {
            data = checkResult(SimpleRequest.postAsString(URL_PASS_TOKEN_FROM_APP, form, null, true)).optJSONObject("data");
        } catch (AccessDeniedException | CaptchaException | ParamException e) {
            throw new InvalidResponseException("pass token exchange refused: " + e.getMessage(), e);
        }
        if (data == null || data.optString("passToken", "").isEmpty()) {
            throw new InvalidResponseException("pass token answer without token");
        }
        return new AppPassToken(new AccountInfo.Builder().userId(userId).passToken(data.optString("passToken")).build());
    }

    /** Sends the SMS code that a phone sign-in needs to {@code params.phone}. */
    public static void sendPhoneLoginTicket(SendPhoneTicketParams params)
            throws IOException, AccessDeniedException, AuthFailedException, InvalidResponseException,
            CaptchaException, ParamException {
        sendPhoneTicket(URL_SEND_PHONE_LOGIN_TICKET, params);
    }

    /** Sends the SMS code that a phone registration needs to {@code params.phone}. */
    public static void sendPhoneRegisterTicket(SendPhoneTicketParams params)
            throws IOException, AccessDeniedException, AuthFailedException, InvalidResponseException,
            CaptchaException, ParamException {
        sendPhoneTicket(URL_SEND_PHONE_REGISTER_TICKET, params);
    }

    private static void sendPhoneTicket(String url, SendPhoneTicketParams params)
            throws IOException, AccessDeniedException, AuthFailedException, InvalidResponseException,
            CaptchaException, ParamException {
        Map<String, String> form = new HashMap<>();
        form.put("phone", params.phone);
        putIfNotNull(form, "region", params.region);
        putIfNotNull(form, "sid", params.serviceId);
        putIfNotNull(form, "captCode", params.captchaCode);
        putIfNotNull(form, "verifyToken", params.verifyToken);
        putIfNotNull(form, "phoneHash", params.phoneHash);
        putIfNotNull(form, "activatorToken", params.activatorToken);
        Map<String, String> cookies = new HashMap<>();
        putIfNotNull(cookies, "ick", params.captchaIck);
        checkResult(SimpleRequest.postAsString(url, form, cookies, true));
    }

    /**
     * Registers an account for a phone with the SMS code it received (or the ticket token that
     * checking the code gave) and the password to set, if any; returns the new account's user id.
     */
    public static String regByPhone(PhoneTokenRegisterParams params)
            throws IOException, AccessDeniedException, AuthFailedException, InvalidResponseException,
            CaptchaException, ParamException {
        Map<String, String> form = new HashMap<>();
        form.put("phone", params.phone);
        form.put("ticket", params.ticket);
        if (params.password != null && !params.password.isEmpty()) {
            form.put("hash", passwordHash(params.password));
        }
        putIfNotNull(form, "sid", params.serviceId);
        putIfNotNull(form, "region", params.region);
        JSONObject data = checkResult(SimpleRequest.postAsString(URL_REGISTER_BY_PHONE, form, null, true)).optJSONObject("data");
        if (data == null || data.optString("userId", "").isEmpty()) {
            throw new InvalidResponseException("registration answer without user id");
        }
        return data.optString("userId");
    }

    /**
     * Mails the code that registering an account for {@code email} needs; a captcha answer and
     * verify token go along when the server asked for them.
     */
    public static void sendEmailRegisterTicket(String email, String serviceId, String region, String captchaCode,
            String captchaIck, String verifyToken)
            throws IOException, AccessDeniedException, AuthFailedException, InvalidResponseException,
            CaptchaException, ParamException {
        Map<String, String> form = new HashMap<>();
        form.put("email", email);
        putIfNotNull(form, "sid", serviceId);
        putIfNotNull(form, "region", region);
        putIfNotNull(form, "captCode", captchaCode);
        putIfNotNull(form, "verifyToken", verifyToken);
        Map<String, String> cookies = new HashMap<>();
        putIfNotNull(cookies, "ick", captchaIck);
        checkResult(SimpleRequest.postAsString(URL_SEND_EMAIL_REGISTER_TICKET, form, cookies, true));
    }

    /** Registers an account for {@code email} with the mailed code and the password to set; returns its user id. */
    public static String regByEmail(String email, String code, String password, String serviceId, String region)
            throws IOException, AccessDeniedException, AuthFailedException, InvalidResponseException,
            CaptchaException, ParamException {
        Map<String, String> form = new HashMap<>();
        form.put("email", email);
        form.put("code", code == null ? "" : code);
        form.put("hash", passwordHash(password));
        putIfNotNull(form, "sid", serviceId);
        putIfNotNull(form, "region", region);
        JSONObject data = checkResult(SimpleRequest.postAsString(URL_REGISTER_BY_EMAIL, form, null, true)).optJSONObject("data");
        if (data == null || data.optString("userId", "").isEmpty()) {
            throw new InvalidResponseException("registration answer without user id");
        }
        return data.optString("userId");
    }

    /**
     * Sets a new password for {@code userId} after the user proved who they are on the server's
     * page, which gave the pass token {@code identityAuthToken}, its address {@code identityPostHint}
     * and the code {@code identitySlh}. A password the server refuses is a {@link RequestException};
     * a pass token it no longer takes an {@link AuthFailedException}.
     */
    public static void resetPassword(String userId, String password, String identityAuthToken,
            String identityPostHint, String identitySlh)
            throws IOException, InvalidResponseException, RequestException, AccessDeniedException, AuthFailedException {
        Map<String, String> form = new HashMap<>();
        form.put("userId", userId);
        form.put("hash", passwordHash(password));
        putIfNotNull(form, "location", identityPostHint);
        putIfNotNull(form, "code", identitySlh);
        Map<String, String> cookies = new HashMap<>();
        cookies.put("userId", userId);
        putIfNotNull(cookies, "passToken", identityAuthToken);
        try {
            checkResult(SimpleRequest.postAsString(URL_RESET_PASSWORD, form, cookies, true));
        } catch (ParamException e) {
            throw new RequestException(CODE_INVALID_PARAMS, e.getMessage());
        } catch (CaptchaException e) {
            throw new InvalidResponseException(e.getMessage(), e);
        } catch (InvalidResponseException e) {
            if (e.code == CODE_LOGIN_REQUIRED) {
                throw new AuthenticationFailureException(e.code, e.getMessage());
            }
            throw e;
        }
    }

    /**
     * A new sign-in QR code for the service {@code serviceId}, its image {@code size} pixels wide;
     * the sign-in page data (qs, callback, _sign) go along when given.
     */
    public static u6.QrInfo requestQrCode(String serviceId, String qs, String callback, String sign, int size)
            throws IOException, InvalidResponseException {
        Map<String, String> query = new HashMap<>();
        putIfNotNull(query, "sid", serviceId);
        putIfNotNull(query, "qs", qs);
        putIfNotNull(query, "callback", callback);
        putIfNotNull(query, "_sign", sign);
        query.put("size", String.valueOf(size));
        JSONObject data;
        try {
            data = checkResult(SimpleRequest.getAsString(URL_QR_LOGIN, query, null, true)).optJSONObject("data");
        } catch (AccessDeniedException | AuthFailedException | CaptchaException | ParamException e) {
            throw new InvalidResponseException(e.getMessage(), e);
        }
        if (data == null || data.optString("url", "").isEmpty() || data.optString("lp", "").isEmpty()) {
            throw new InvalidResponseException("qr code answer without addresses");
        }
        return new u6.QrInfo(data.optString("url"), data.optString("lp"), data.optString("tip", null), serviceId);
    }

    /**
     * Waits (the server holds the request) until another device signed in to an account confirms
     * the QR code, then signs this device in to that account for the code's service. A code that
     * expired, was refused, or a wait that failed is an {@link InvalidResponseException}.
     */
    public static com.xiaomi.accountsdk.account.data.AccountInfo waitQrCodeLogin(u6.QrInfo qrInfo)
            throws InvalidResponseException {
        try {
            JSONObject data = checkResult(SimpleRequest.getAsString(qrInfo.lp, null, null, true)).optJSONObject("data");
            if (data == null || data.optString("passToken", "").isEmpty()) {
                throw new InvalidResponseException("qr sign-in answer without pass token");
            }
            return com.xiaomi.passport.utils.DeviceIdHelper.getAccountInfo(AccountSdkConfig.getApplicationContext(), new request.AccountRequest.Builder()
                    .setUserId(data.optString("userId")).setPassToken(data.optString("passToken"))
                    .setServiceId(qrInfo.serviceId).build());
        } catch (InvalidResponseException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidResponseException("qr sign-in failed: " + e, e);
        }
    }

    /**
     * Sends a code to {@code email} for binding it as the signed-in account's safe email;
     * {@code identity} proves the user just confirmed who they are.
     */
    public static void sendEmailVerifyCode(Context context, String email, String identity, String ticket, String captcha)
            throws ServerException, InvalidResponseException, AccessDeniedException, IOException, CaptchaException {
        Map<String, String> form = new HashMap<>();
        form.put("address", email);
        form.put("type", "ADD_SAFE_EMAIL");
        putIfNotNull(form, "authST", identity);
        putIfNotNull(form, "ticket", ticket);
        putIfNotNull(form, "captCode", captcha);
        try {
            checkResult(postForAccount(context, URL_SEND_EMAIL_CODE, form));
        } catch (ParamException e) {
            throw new RequestException(CODE_INVALID_PARAMS, e.getMessage());
        }
    }

    /** Binds the email that the code {@code ticket} was sent to; returns that email. */
    public static String verifyEmail(Context context, String identity, String ticket)
            throws ServerException, InvalidResponseException, AccessDeniedException, IOException {
        Map<String, String> form = new HashMap<>();
        form.put("code", ticket == null ? "" : ticket);
        putIfNotNull(form, "authST", identity);
        JSONObject data;
        try {
            data = checkResult(postForAccount(context, URL_VERIFY_EMAIL, form)).optJSONObject("data");
        } catch (CaptchaException | ParamException e) {
            throw new RequestException(CODE_INVALID_PARAMS, e.getMessage());
        }
        if (data == null || data.optString("email", "").isEmpty()) {
            throw new InvalidResponseException("verify answer without email");
        }
        return data.optString("email");
    }

    /**
     * Uploads the account's new avatar; returns the address it can be fetched from. A picture the
     * server refuses, or a request that can't be signed, comes as a {@link RequestException}.
     */
    public static String uploadAvatar(PassportInfo passportInfo, android.graphics.Bitmap avatar)
            throws IOException, AuthFailedException, AccessDeniedException, InvalidResponseException, RequestException {
        try {
            return XMPassport.uploadXiaomiUserIcon(passportInfo, avatar);
        } catch (CipherException | com.xiaomi.accountsdk.account.exception.InvalidParameterException e) {
            throw new RequestException(e.getMessage());
        }
    }

    /** See {@link XMPassport#queryVerifyPhoneInfo}. */
    public static String getVerifyPhoneInfo(PassportInfo passportInfo)
            throws IOException, AccessDeniedException, AuthFailedException, InvalidResponseException {
        return XMPassport.queryVerifyPhoneInfo(passportInfo);
    }

    /** See {@link XMPassport#reportVerifyPhoneClickNotifyType}. */
    public static void reportNotifyClick(PassportInfo passportInfo, int type)
            throws IOException, AccessDeniedException, AuthFailedException, InvalidResponseException {
        XMPassport.reportVerifyPhoneClickNotifyType(passportInfo, type);
    }

    /** The items of the signed-in account's home page, as the server lists them for this account. */
    public static AccountSettingsData getAccountSettings(Context context) throws InvalidResponseException {
        try {
            JSONObject data = checkResult(requestForAccount(context, "GET", URL_ACCOUNT_SETTINGS, new HashMap<String, String>()))
                    .optJSONObject("data");
            if (data == null) {
                throw new InvalidResponseException("account settings answer without data");
            }
            return AccountSettingsData.fromJson(data);
        } catch (IOException | AccessDeniedException | ServerException | ParamException e) {
            throw new InvalidResponseException("account settings not loaded: " + e, e);
        }
    }

    /**
     * Tells the server that this device signed in to the service {@code sid}, with the "deviceinfo"
     * service token. True when the server took it; any failure gives false, and the caller retries.
     */
    public static boolean uploadAccountLogin(String userId, String serviceToken, String deviceId, String spaceId,
            String sid, boolean notify, String oldDeviceId, int deviceIdSrc, boolean isAgreement) {
        Map<String, String> form = new HashMap<>();
        form.put("userId", userId);
        putIfNotNull(form, "devId", deviceId);
        putIfNotNull(form, "userSpaceId", spaceId);
        form.put("sid", sid);
        form.put("notify", String.valueOf(notify));
        putIfNotNull(form, "oldDevId", oldDeviceId);
        form.put("devIdSrc", String.valueOf(deviceIdSrc));
        form.put("agreement", String.valueOf(isAgreement));
        Map<String, String> cookies = new HashMap<>();
        cookies.put("userId", userId);
        putIfNotNull(cookies, "serviceToken", serviceToken);
        try {
            checkResult(SimpleRequest.postAsString(URL_UPLOAD_ACCOUNT_LOGIN, form, cookies, true));
            return true;
        } catch (IOException | AccessDeniedException | AuthenticationFailureException | InvalidResponseException
                | CaptchaException | ParamException e) {
            return false;
        }
    }

    /**
     * Page {@code pageNum} (from 1) of the devices the account is signed in on: the whole answer,
     * whose data holds "records" (one map per device), "pageSize" and "hasNext".
     */
    public static account.http.HttpRequest.ResponseMap getDeviceList(PassportInfo passportInfo, int pageNum)
            throws IOException, InvalidResponseException {
        account.util.RequestParams params = new account.util.RequestParams().put("userId", passportInfo.getUserId())
                .put("pageNum", String.valueOf(pageNum)).put("pageSize", String.valueOf(DEVICE_PAGE_SIZE));
        return checkMap(account.http.ServiceRequest.executeMapAlt(URL_DEVICE_LIST, params, sessionCookies(passportInfo), true,
                passportInfo.getSecurity()));
    }

    /** The record of the device {@code deviceId} as the device list gives it; null when the server has none. */
    public static HashMap getDeviceInfo(PassportInfo passportInfo, String deviceId) throws IOException, InvalidResponseException {
        account.util.RequestParams params = new account.util.RequestParams().put("userId", passportInfo.getUserId())
                .put("devId", deviceId);
        Object data = checkMap(account.http.ServiceRequest.executeMapAlt(URL_DEVICE_INFO, params, sessionCookies(passportInfo), true,
                passportInfo.getSecurity())).get("data");
        return data instanceof HashMap ? (HashMap) data : null;
    }

    /** Stores {@code info} (push token, device name, ...) as this device's data on the server; true when taken. */
    public static boolean uploadDeviceInfo(account.sns.SessionInfo session, String deviceId, Map info)
            throws IOException, InvalidResponseException {
        account.util.RequestParams params = new account.util.RequestParams().put("userId", session.getUserId()).put("devId", deviceId);
        if (info != null) {
            for (Object entry : info.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                params.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        checkMap(account.http.ServiceRequest.executeMap(URL_UPLOAD_DEVICE_INFO, params, sessionCookies(session), true,
                session.getSecurity()));
        return true;
    }

    /**
     * Asks the server to grant {@code params.clientId} what it asks for, with the account's service
     * token and no confirmation page. A refused token is an {@link AuthFailedException}, a request
     * the server denies a {@link account.error.GenericException}, any other failure code an
     * {@link InvalidResponseException}.
     */
    public static account.sns.OAuthInfo getOAuthInfo(account.sns.OAuthParams params)
            throws AuthFailedException, InvalidResponseException, IOException, account.error.GenericException {
        Map<String, String> query = new HashMap<>();
        query.put("skip_confirm", "true");
        putIfNotNull(query, "client_id", params.clientId);
        putIfNotNull(query, "redirect_uri", params.redirectUri);
        putIfNotNull(query, "response_type", params.responseType);
        putIfNotNull(query, "scope", params.scope);
        putIfNotNull(query, "state", params.state);
        putIfNotNull(query, "device_id", params.oauthDeviceId);
        putIfNotNull(query, "pt", params.platform);
        putIfNotNull(query, "token_type", params.tokenType);
        putIfNotNull(query, "package_data", params.packageData);
        Map<String, String> cookies = new HashMap<>();
        putIfNotNull(cookies, "userId", params.userId);
        putIfNotNull(cookies, "serviceToken", params.serviceToken);
        putIfNotNull(cookies, "deviceId", params.deviceId);
        JSONObject data;
        try {
            data = checkResult(SimpleRequest.getAsString(URL_OAUTH_AUTHORIZE, query, cookies, true)).optJSONObject("data");
        } catch (AccessDeniedException e) {
            throw new account.error.GenericException(e.getMessage());
        } catch (CaptchaException | ParamException e) {
            throw new InvalidResponseException(e.getMessage(), e);
        }
        if (data == null) {
            throw new InvalidResponseException("authorize answer without data");
        }
        return new account.sns.OAuthInfo(data.optString("code", null), data.optString("access_token", null),
                data.optString("token_type", null), data.optString("mac_key", null), data.optString("mac_algorithm", null),
                data.optInt("expires_in"), data.optString("scope", null),
                data.optString("state", null));
    }

    /**
     * Trades the pass token {@code passToken} of {@code userId} (one taken over from another device)
     * for a new one of this device, for the service {@code sid}; the old one stops working. A pass
     * token the server no longer takes is an {@link AuthFailedException}.
     */
    public static u6.LoginResult refreshPassToken(String userId, String passToken, String sid)
            throws AuthFailedException, InvalidResponseException, IOException {
        Map<String, String> form = new HashMap<>();
        form.put("userId", userId);
        form.put("sid", sid);
        Map<String, String> cookies = new HashMap<>();
        cookies.put("userId", userId);
        cookies.put("passToken", passToken);
        JSONObject answer;
        try {
            answer = checkResult(SimpleRequest.postAsString(URL_REFRESH_PASS_TOKEN, form, cookies, true));
        } catch (AccessDeniedException | CaptchaException | ParamException e) {
            throw new InvalidResponseException(e.getMessage(), e);
        } catch (InvalidResponseException e) {
            if (e.code == CODE_LOGIN_REQUIRED) {
                throw new AuthenticationFailureException(e.code, e.getMessage());
            }
            throw e;
        }
        JSONObject data = answer.optJSONObject("data");
        if (data == null || data.optString("passToken", "").isEmpty()) {
            throw new InvalidResponseException("refresh answer without pass token");
        }
        return new u6.LoginResult(android.util.Pair.create(data.optString("passToken"), data.optString("tokenSecret", null)),
                data.optBoolean("needCta"));
    }

    /**
     * How {@code phone} signs in for {@code operation} ("loginOrRegister" or "register"): "ticket"
     * (with an SMS code) or "password". A number the server can't take as a phone is a
     * {@link ParamException}.
     */
    public static String getPhoneLoginType(String phone, String region, String operation)
            throws IOException, AccessDeniedException, AuthFailedException, InvalidResponseException, ParamException {
        Map<String, String> form = new HashMap<>();
        form.put("phone", phone);
        putIfNotNull(form, "region", region);
        putIfNotNull(form, "operation", operation);
        JSONObject data;
        try {
            data = checkResult(SimpleRequest.postAsString(URL_PHONE_LOGIN_TYPE, form, null, true)).optJSONObject("data");
        } catch (CaptchaException e) {
            throw new InvalidResponseException(e.getMessage(), e);
        } catch (InvalidResponseException e) {
            if (e.code == CODE_INVALID_PHONE) {
                throw new ParamException(e.getMessage());
            }
            throw e;
        }
        if (data == null || data.optString("type", "").isEmpty()) {
            throw new InvalidResponseException("login type answer without type");
        }
        return data.optString("type");
    }

    /**
     * Asks whether the server has an alert for the scene of {@code params}; the answer's "data", when
     * there, holds the alert's "alert_id", "intervalMinutes" and the dialog to show.
     */
    public static JSONObject checkMelriTec(melritec.MelriTecCheckTask.MelriTecCheckParams params)
            throws IOException, AccessDeniedException, AuthFailedException, InvalidResponseException {
        Map<String, String> query = new HashMap<>();
        query.put("scene", params.sceneName);
        query.put("international", String.valueOf(params.international));
        putIfNotNull(query, "region", params.region);
        putIfNotNull(query, "locale", params.locale);
        try {
            return checkResult(SimpleRequest.getAsString(URL_SCENE_ALERT, query, null, true));
        } catch (CaptchaException | ParamException e) {
            throw new InvalidResponseException(e.getMessage(), e);
        }
    }

    /**
     * Finishes a sign-in of {@code userId} that the server held back for a second factor: the
     * identity token that the device's key check gave, with the held sign-in's {@code loginToken},
     * signs in to the service {@code sid}. A server that wants the user to confirm on its
     * notification page instead answers with that page, as a {@link ServerResponseException} whose
     * description is its address.
     */
    public static com.xiaomi.accountsdk.account.data.AccountInfo loginByIdentityToken(String userId, String sid,
            String identityToken, String loginToken)
            throws IOException, AccessDeniedException, AuthFailedException, InvalidResponseException,
            account.error.ServerResponseException, account.error.AuthException, account.error.ApiException,
            account.error.UserNotFoundException, account.error.DeviceIdException {
        Map<String, String> form = new HashMap<>();
        form.put("userId", userId);
        putIfNotNull(form, "sid", sid);
        putIfNotNull(form, "identityToken", identityToken);
        putIfNotNull(form, "loginToken", loginToken);
        JSONObject data;
        try {
            data = checkResult(SimpleRequest.postAsString(URL_LOGIN_BY_IDENTITY_TOKEN, form, null, true)).optJSONObject("data");
        } catch (CaptchaException | ParamException e) {
            throw new InvalidResponseException(e.getMessage(), e);
        } catch (InvalidResponseException e) {
            if (e.code == com.xiaomi.passport.utils.DeviceIdHelper.CODE_NEED_NOTIFICATION) {
                throw new account.error.ServerResponseException(String.valueOf(e.code), e.getMessage());
            }
            throw e;
        }
        if (data == null || data.optString("passToken", "").isEmpty()) {
            throw new InvalidResponseException("identity sign-in answer without pass token");
        }
        return com.xiaomi.passport.utils.DeviceIdHelper.getAccountInfo(AccountSdkConfig.getApplicationContext(), new request.AccountRequest.Builder()
                .setUserId(userId).setPassToken(data.optString("passToken")).setServiceId(sid).build());
    }

    /**
     * Sets the password of {@code userId}, whose pass token {@code passToken} proves the sign-in;
     * {@code ticket} is the SMS code of the safe phone, when one was asked for. Returns the new
     * pass token. A pass token the server no longer takes is an {@link AuthFailedException}.
     */
    public static String setPassword(String userId, String passToken, String password, String ticket, String sid)
            throws AuthFailedException, InvalidResponseException, IOException, AccessDeniedException {
        Map<String, String> form = new HashMap<>();
        form.put("userId", userId);
        form.put("hash", passwordHash(password == null ? "" : password));
        putIfNotNull(form, "ticket", ticket);
        putIfNotNull(form, "sid", sid);
        Map<String, String> cookies = new HashMap<>();
        cookies.put("userId", userId);
        putIfNotNull(cookies, "passToken", passToken);
        JSONObject data;
        try {
            data = checkResult(SimpleRequest.postAsString(URL_SET_PASSWORD, form, cookies, true)).optJSONObject("data");
        } catch (CaptchaException | ParamException e) {
            throw new InvalidResponseException(e.getMessage(), e);
        } catch (InvalidResponseException e) {
            if (e.code == CODE_LOGIN_REQUIRED) {
                throw new AuthenticationFailureException(e.code, e.getMessage());
            }
            throw e;
        }
        if (data == null || data.optString("passToken", "").isEmpty()) {
            throw new InvalidResponseException("set password answer without pass token");
        }
        return data.optString("passToken");
    }

    /**
     * The creation options (JSON) for a new FIDO2 credential of the signed-in account on the device
     * {@code devId}. {@code authToken} is the token of a confirmation the user already passed; a
     * server that wants one first answers with its notification page, as a
     * {@link account.error.ServerResponseException} whose description is its address.
     */
    public static String getFido2RegistrationParams(PassportInfo passportInfo, String attachment, int authType,
            String devId, String authToken)
            throws IOException, InvalidResponseException, account.error.ServerResponseException {
        Map<String, String> form = new HashMap<>();
        putIfNotNull(form, "attachment", attachment);
        form.put("authType", String.valueOf(authType));
        putIfNotNull(form, "devId", devId);
        putIfNotNull(form, "authToken", authToken);
        return fido2Data(fido2Call(URL_FIDO2_REGISTRATION_OPTIONS, form, passportInfo)).toString();
    }

    /** Hands the new credential ({@code clientData}, as the device made it) to the server; true when it keeps it. */
    public static boolean fido2Register(String clientData, PassportInfo passportInfo, String devId, String authToken)
            throws IOException, InvalidResponseException, account.error.ServerResponseException {
        Map<String, String> form = new HashMap<>();
        putIfNotNull(form, "clientData", clientData);
        putIfNotNull(form, "devId", devId);
        putIfNotNull(form, "authToken", authToken);
        return fido2Data(fido2Call(URL_FIDO2_REGISTER, form, passportInfo)).optBoolean("registered", false);
    }

    /** Removes the signed-in account's credential {@code credentialId} of the device {@code devId} from the server. */
    public static void deleteFido2Register(PassportInfo passportInfo, String credentialId, String authToken, String devId)
            throws IOException, InvalidResponseException, account.error.ServerResponseException {
        Map<String, String> form = new HashMap<>();
        putIfNotNull(form, "credentialId", credentialId);
        putIfNotNull(form, "authToken", authToken);
        putIfNotNull(form, "devId", devId);
        fido2Call(URL_FIDO2_DELETE, form, passportInfo);
    }

    /** The request options (JSON, with the challenge) for a FIDO2 sign-in of {@code userId} on the device {@code devId}. */
    public static String getFido2AuthenticationParams(String userId, int authType, String devId)
            throws IOException, InvalidResponseException {
        return fido2Data(fido2Login(URL_FIDO2_AUTHENTICATION_OPTIONS, userId, null, null, authType, devId)).toString();
    }

    /** Checks the signed challenge ({@code clientData}); the answer is the auth token that proves it. */
    public static String fido2Authenticate(String userId, String clientData, int authType, String devId)
            throws IOException, InvalidResponseException {
        String authToken = fido2Data(fido2Login(URL_FIDO2_AUTHENTICATE, userId, null, clientData, authType, devId))
                .optString("authToken", "");
        if (authToken.isEmpty()) {
            throw new InvalidResponseException("fido2 authentication answer without auth token");
        }
        return authToken;
    }

    /** Checks the signed challenge and signs {@code userId} in to the service {@code sid}. */
    public static AccountInfo fido2AuthAndLogin(String userId, String sid, String clientData, int authType, String devId)
            throws IOException, InvalidResponseException {
        JSONObject data = fido2Data(fido2Login(URL_FIDO2_LOGIN, userId, sid, clientData, authType, devId));
        String passToken = data.optString("passToken", "");
        if (passToken.isEmpty()) {
            throw new InvalidResponseException("fido2 sign-in answer without pass token");
        }
        try {
            return com.xiaomi.passport.utils.DeviceIdHelper.getAccountInfo(AccountSdkConfig.getApplicationContext(), new request.AccountRequest.Builder()
                    .setUserId(userId).setPassToken(passToken).setServiceId(sid).build());
        } catch (AccessDeniedException | AuthFailedException | account.error.AuthException | account.error.ApiException
                | account.error.UserNotFoundException | account.error.ServerResponseException
                | account.error.DeviceIdException e) {
            throw new InvalidResponseException("fido2 sign-in not finished: " + e, e);
        }
    }

    /**
     * Which of {@code userId}'s credentials on this device ({@code params}: a JSON array of
     * credentialId and isUvsChange) the server still takes, for the page {@code scene}. The whole
     * answer: its code tells, and "invalidCredentialIds" lists those to delete.
     */
    public static JSONObject checkFido2Registered(String userId, String params, String scene)
            throws IOException, InvalidResponseException {
        Map<String, String> form = new HashMap<>();
        putIfNotNull(form, "userId", userId);
        putIfNotNull(form, "params", params);
        putIfNotNull(form, "scene", scene);
        return fido2Answer(URL_FIDO2_CHECK_REGISTERED, form, null);
    }

    /**
     * Which accounts with credentials on this device ({@code params}: a JSON array of userId,
     * credentialId and isUvsChange) may sign in by FIDO2. The whole answer: "data" lists them
     * (userId, name, icon), "invalidCredentialIds" the credentials to delete.
     */
    public static JSONObject queryValidFido2RegisteredList(String params) throws IOException, InvalidResponseException {
        Map<String, String> form = new HashMap<>();
        putIfNotNull(form, "params", params);
        return fido2Answer(URL_FIDO2_VALID_USERS, form, null);
    }

    static final String URL_SEND_SERVICE_TOKEN_SMS_CODE = AccountConstants.USER_API_URL_BASE + "/user/smsCode/send";
    static final String URL_VERIFY_SERVICE_TOKEN_SMS_CODE = AccountConstants.USER_API_URL_BASE + "/user/smsCode/verify";

    /**
     * Sends an SMS code to the phone of the account that {@code token} (a service token of {@code sid})
     * signs in, for the app {@code clientId} that asks the user to confirm; {@code templateId} names the message.
     */
    public static servicetoken.OperationResult sendSmsCodeForServiceToken(
            com.xiaomi.passport.servicetoken.ServiceTokenResult token, String templateId, String clientId, int clientType,
            String sid) throws IOException, InvalidResponseException {
        Map<String, String> form = new HashMap<>();
        putIfNotNull(form, "templateId", templateId);
        putIfNotNull(form, "clientId", clientId);
        form.put("clientType", String.valueOf(clientType));
        return serviceTokenCall(URL_SEND_SERVICE_TOKEN_SMS_CODE, form, token, sid);
    }

    /** Checks the SMS code that {@link #sendSmsCodeForServiceToken} sent for {@code templateId}. */
    public static servicetoken.OperationResult verifySmsCodeForServiceToken(
            com.xiaomi.passport.servicetoken.ServiceTokenResult token, String templateId, String code, String sid)
            throws IOException, InvalidResponseException {
        Map<String, String> form = new HashMap<>();
        putIfNotNull(form, "templateId", templateId);
        putIfNotNull(form, "code", code);
        return serviceTokenCall(URL_VERIFY_SERVICE_TOKEN_SMS_CODE, form, token, sid);
    }

    /** A call signed with the security of {@code token}; any code but 0 is an {@link InvalidResponseException}. */
    private static servicetoken.OperationResult serviceTokenCall(String url, Map<String, String> form,
            com.xiaomi.passport.servicetoken.ServiceTokenResult token, String sid) throws IOException, InvalidResponseException {
        form.put("userId", token.userId);
        form.put("sid", sid);
        Map<String, String> signed;
        try {
            signed = SecureRequest.signParams("POST", url, form, token.security);
        } catch (CipherException e) {
            throw new InvalidResponseException("request not signed: " + e, e);
        }
        Map<String, String> cookies = new HashMap<>();
        cookies.put("userId", token.userId);
        putIfNotNull(cookies, "cUserId", token.cUserId);
        cookies.put("serviceToken", token.serviceToken);
        JSONObject answer = fido2Answer(url, signed, cookies);
        int code = answer.optInt("code", -1);
        if (code != CODE_OK) {
            throw new InvalidResponseException(code, answer.optString("description", ""), new PassThroughErrorInfo(answer));
        }
        return new servicetoken.OperationResult.Builder().setCode(code).build();
    }

    private static JSONObject fido2Login(String url, String userId, String sid, String clientData, int authType, String devId)
            throws IOException, InvalidResponseException {
        Map<String, String> form = new HashMap<>();
        putIfNotNull(form, "userId", userId);
        putIfNotNull(form, "sid", sid);
        putIfNotNull(form, "clientData", clientData);
        form.put("authType", String.valueOf(authType));
        putIfNotNull(form, "devId", devId);
        JSONObject answer = fido2Answer(url, form, null);
        if (answer.optInt("code", -1) != CODE_OK) {
            throw new InvalidResponseException(answer.optInt("code", -1), answer.optString("description", ""),
                    new PassThroughErrorInfo(answer));
        }
        return answer;
    }

    /**
     * A call for the signed-in account of {@code passportInfo}. A demand for the user's
     * confirmation becomes a {@link account.error.ServerResponseException} with the page's address,
     * any other failure code an {@link InvalidResponseException}.
     */
    private static JSONObject fido2Call(String url, Map<String, String> form, PassportInfo passportInfo)
            throws IOException, InvalidResponseException, account.error.ServerResponseException {
        form.put("userId", passportInfo.getUserId());
        Map<String, String> signed;
        try {
            signed = SecureRequest.signParams("POST", url, form, passportInfo.getSecurity());
        } catch (CipherException e) {
            throw new InvalidResponseException("fido2 request not signed: " + e, e);
        }
        JSONObject answer = fido2Answer(url, signed, sessionCookies(passportInfo).toMap());
        int code = answer.optInt("code", -1);
        if (code == com.xiaomi.passport.utils.DeviceIdHelper.CODE_NEED_NOTIFICATION) {
            throw new account.error.ServerResponseException(String.valueOf(code), answer.optString("notificationUrl", ""));
        }
        if (code != CODE_OK) {
            throw new InvalidResponseException(code, answer.optString("description", ""), new PassThroughErrorInfo(answer));
        }
        return answer;
    }

    private static JSONObject fido2Data(JSONObject answer) throws InvalidResponseException {
        JSONObject data = answer.optJSONObject("data");
        if (data == null) {
            throw new InvalidResponseException("fido2 answer without data");
        }
        return data;
    }

    /** The server's answer as JSON, whatever its code. */
    private static JSONObject fido2Answer(String url, Map<String, String> form, Map<String, String> cookies)
            throws IOException, InvalidResponseException {
        String body;
        try {
            body = getResponseContent(SimpleRequest.postAsString(url, form, cookies, true));
        } catch (AccessDeniedException | AuthenticationFailureException e) {
            throw new InvalidResponseException("fido2 request refused: " + e, e);
        }
        if (body == null) {
            throw new InvalidResponseException("empty response");
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new InvalidResponseException("response is not json: " + body, e);
        }
    }

    private static account.util.RequestParams sessionCookies(account.sns.SessionInfo session) {
        return new account.util.RequestParams().put("userId", session.getUserId()).put("cUserId", session.getCUserId())
                .put("serviceToken", session.getServiceToken());
    }

    /** The answer when its code is 0; a missing answer or any other code is an {@link InvalidResponseException}. */
    private static account.http.HttpRequest.ResponseMap checkMap(account.http.HttpRequest.ResponseMap answer)
            throws InvalidResponseException {
        if (answer == null) {
            throw new InvalidResponseException("empty response");
        }
        Object code = answer.get("code");
        if (!(code instanceof Integer) || (Integer) code != CODE_OK) {
            throw new InvalidResponseException(code instanceof Integer ? (Integer) code : -1,
                    String.valueOf(answer.get("description")), new PassThroughErrorInfo(answer));
        }
        return answer;
    }

    private static SimpleRequest.StringContent postForAccount(Context context, String url, Map<String, String> form)
            throws RequestException, AccessDeniedException, IOException {
        return requestForAccount(context, "POST", url, form);
    }

    /**
     * Sends a request signed for the signed-in account's "passportapi" service. No account, an
     * expired token or a signing failure come as a {@link RequestException}.
     */
    private static SimpleRequest.StringContent requestForAccount(Context context, String method, String url, Map<String, String> form)
            throws RequestException, AccessDeniedException, IOException {
        PassportInfo passportInfo = XMPassportInfo.build(context, "passportapi");
        if (passportInfo == null) {
            throw new RequestException(401, "no signed-in account");
        }
        Map<String, String> cookies = new HashMap<>();
        cookies.put("userId", passportInfo.getUserId());
        putIfNotNull(cookies, "cUserId", passportInfo.getEncryptedUserId());
        cookies.put("serviceToken", passportInfo.getServiceToken());
        try {
            Map<String, String> signed = SecureRequest.signParams(method, url, form, passportInfo.getSecurity());
            return "GET".equals(method) ? SimpleRequest.getAsString(url, signed, cookies, true)
                    : SimpleRequest.postAsString(url, signed, cookies, true);
        } catch (AuthenticationFailureException e) {
            passportInfo.refreshAuthToken(context);
            throw new RequestException(e.responseCode, e.getMessage());
        } catch (CipherException e) {
            throw new RequestException(e.getMessage());
        }
    }

    /**
     * The answer as JSON when its code is 0. A captcha demand becomes {@link CaptchaException},
     * bad parameters {@link ParamException}, any other code {@link InvalidResponseException}.
     */
    static JSONObject checkResult(SimpleRequest.StringContent response)
            throws InvalidResponseException, CaptchaException, ParamException {
        String body = getResponseContent(response);
        if (body == null) {
            throw new InvalidResponseException("empty response");
        }
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            throw new InvalidResponseException("response is not json: " + body, e);
        }
        int code = json.optInt("code", -1);
        String description = json.optString("description", "");
        switch (code) {
            case CODE_OK:
                return json;
            case CODE_NEED_CAPTCHA:
                throw new CaptchaException(code, description, AccountConstants.resolve(AccountConstants.ACCOUNT_DOMAIN)
                        + json.optString("captchaUrl", ""), json.optString("captchaType", "image"));
            case CODE_INVALID_PARAMS:
                throw new ParamException(description);
            default:
                throw new InvalidResponseException(code, description, new PassThroughErrorInfo(json));
        }
    }

    private static void putIfNotNull(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * The sign-in notification of {@code userId} written in {@code locale}: the answer's "data"
     * object, or null when the server has none or cannot be reached.
     */
    public static JSONObject requestNotificationByLocale(String userId, String loginDevice, String locale, String devId) {
        Map<String, String> query = new HashMap<>();
        putIfNotNull(query, "userId", userId);
        putIfNotNull(query, "loginDevice", loginDevice);
        putIfNotNull(query, "locale", locale);
        putIfNotNull(query, "devId", devId);
        try {
            return checkResult(SimpleRequest.getAsString(URL_NOTIFICATION_BY_LOCALE, query, null, true)).optJSONObject("data");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Where the signed-in account withdraws its consent to the privacy policy: the "location" of
     * the answer's data (a page address), or null when the server names none.
     */
    public static String queryRevokePrivacyPolicyLocation(String userId, String passToken)
            throws InvalidResponseException, IOException, AccessDeniedException, AuthFailedException {
        Map<String, String> cookies = new HashMap<>();
        putIfNotNull(cookies, "userId", userId);
        putIfNotNull(cookies, "passToken", passToken);
        try {
            JSONObject data = checkResult(SimpleRequest.getAsString(URL_REVOKE_PRIVACY_LOCATION, null, cookies, true))
                    .optJSONObject("data");
            return data == null ? null : data.optString("location", null);
        } catch (CaptchaException | ParamException e) {
            throw new InvalidResponseException("revoke location not given: " + e, e);
        }
    }

    /**
     * Turns down the invitation that {@code serverMsg} carries (as the server sent it to the
     * inviter's device). True when the server took the answer.
     */
    public static boolean rejectInvitation(String serverMsg, int reason) throws InvalidResponseException, IOException {
        Map<String, String> form = new HashMap<>();
        putIfNotNull(form, "serverMsg", serverMsg);
        form.put("reason", String.valueOf(reason));
        try {
            checkResult(SimpleRequest.postAsString(URL_REJECT_INVITATION, form, null, true));
            return true;
        } catch (AccessDeniedException | AuthFailedException | CaptchaException | ParamException e) {
            throw new InvalidResponseException("invitation not rejected: " + e, e);
        }
    }

    /**
     * Asks the invitation service at {@code apiUrl} for an invitation into the signed-in account's
     * family, to be sent through {@code channel}; returns the invitation (JSON text) to send. A
     * refusal that the service names (too often, too many members, ...) comes as an
     * {@link account.error.InvitedMemberException}.
     */
    public static String requestInvitation(String apiUrl, invite.InviteChannel channel, int scene)
            throws InvalidResponseException, IOException, account.error.InvitedMemberException {
        Map<String, String> form = new HashMap<>();
        form.put("channel", String.valueOf(channel.getCode()));
        form.put("scene", String.valueOf(scene));
        SimpleRequest.StringContent content;
        try {
            content = postForAccount(AccountSdkConfig.getApplicationContext(), apiUrl, form);
        } catch (RequestException | AccessDeniedException e) {
            throw new InvalidResponseException("invitation not requested: " + e, e);
        }
        JSONObject answer;
        try {
            answer = new JSONObject(String.valueOf(getResponseContent(content)));
        } catch (JSONException e) {
            throw new InvalidResponseException("invitation answer is not json", e);
        }
        int code = answer.optInt("code", -1);
        for (com.xiaomi.accountsdk.account.data.InvitedMemberResult.InviteError error
                : com.xiaomi.accountsdk.account.data.InvitedMemberResult.InviteError.values()) {
            if (error.code == code) {
                throw new account.error.InvitedMemberException(error, answer.optString("description", error.message));
            }
        }
        JSONObject data;
        try {
            data = checkResult(content).optJSONObject("data");
        } catch (CaptchaException | ParamException e) {
            throw new InvalidResponseException("invitation not given: " + e, e);
        }
        if (data == null) {
            throw new InvalidResponseException("invitation answer without data");
        }
        return data.toString();
    }
}
