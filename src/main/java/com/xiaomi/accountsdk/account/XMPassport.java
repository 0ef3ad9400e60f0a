package com.xiaomi.accountsdk.account;

import android.graphics.Bitmap;
import android.util.Base64;

import com.xiaomi.accountsdk.account.data.BindingType;
import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.accountsdk.account.data.QueryPhoneInfoParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.data.SecurityQuestion;
import com.xiaomi.accountsdk.account.data.AccountVipInfo;
import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo;
import com.xiaomi.accountsdk.account.exception.DeleteSafeAddressException;
import com.xiaomi.accountsdk.account.exception.InvalidBindAddressException;
import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneNumException;
import com.xiaomi.accountsdk.account.exception.InvalidVerifyCodeException;
import com.xiaomi.accountsdk.account.exception.SendVerifyCodeExceedLimitException;
import com.xiaomi.accountsdk.account.exception.UserRestrictedException;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in account's own data on the account server: security questions, the bound phone and
 * safe email, the avatar. Each call is signed with the service token's security
 * ({@link SecureRequest}) and sends the service token as a cookie; a result code other than 0
 * becomes the exception its callers handle.
 */
public final class XMPassport {
    /** Server addresses under the names some callers use. */
    public static final class URLs {
        public static final String URL_ACCOUNT_OAUTH_BASE = AccountConstants.OAUTH_URL_BASE;

        private URLs() {
        }
    }

    /** Whether the app talks to the account server's preview (test) installation. */
    public static final boolean USE_PREVIEW = false;

    static final int CODE_OK = 0;
    static final int CODE_INVALID_PARAMS = 70001;
    static final int CODE_INVALID_VERIFY_CODE = 70012;
    static final int CODE_INVALID_ADDRESS = 70021;
    static final int CODE_SEND_LIMIT = 70022;
    static final int CODE_LAST_SAFE_ADDRESS = 70023;
    static final int CODE_USER_RESTRICTED = 70024;
    public static final int CODE_IDENTITY_REQUIRED = 70031;
    public static final int CODE_TWO_FACTOR_SETUP_REQUIRED = 70032;

    /** The text some answers start with to keep them from being run as script; dropped before reading. */
    public static final String SAFE_PREFIX = ")]}'\n";

    static final String URL_SET_SECURITY_QUESTIONS = AccountConstants.USER_API_URL_BASE + "/user/setSecurityQuestions";
    static final String URL_SEND_BIND_CODE = AccountConstants.USER_API_URL_BASE + "/user/sendBindCode";
    static final String URL_UPDATE_BIND = AccountConstants.USER_API_URL_BASE + "/user/updateBind";
    static final String URL_DELETE_BIND = AccountConstants.USER_API_URL_BASE + "/user/deleteBind";
    static final String URL_IDENTITY_AUTH = AccountConstants.USER_API_URL_BASE + "/user/identityAuth";
    static final String URL_TWO_FACTOR_AUTH = AccountConstants.USER_API_URL_BASE + "/user/twoFactorAuth";
    static final String URL_SEND_SET_PASSWORD_TICKET = AccountConstants.USER_API_URL_BASE + "/user/sendSetPasswordTicket";
    static final String URL_UPLOAD_ICON = AccountConstants.USER_API_URL_BASE + "/user/uploadIcon";
    static final String URL_UPDATE_PROFILE = AccountConstants.USER_API_URL_BASE + "/user/updateProfile";
    static final String URL_USER_CORE_INFO = AccountConstants.USER_API_URL_BASE + "/user/coreInfo";
    static final String URL_USER_VIP_INFO = AccountConstants.USER_API_URL_BASE + "/user/vipInfo";
    static final String URL_VERIFY_PHONE_INFO = AccountConstants.USER_API_URL_BASE + "/user/verifyPhoneInfo";
    static final String URL_VERIFY_PHONE_CLICK = AccountConstants.USER_API_URL_BASE + "/user/verifyPhoneClick";
    static final String URL_QUERY_PHONE_INFO = AccountConstants.URL_ACCOUNT_BASE + "/pass/phoneInfo";
    static final int CODE_INVALID_PHONE = 70005;

    private XMPassport() {
    }

    public static String removeSafePrefixAndGetRealBody(SimpleRequest.StringContent content) {
        String body = content == null ? null : content.getBody();
        if (body != null && body.startsWith(SAFE_PREFIX)) {
            return body.substring(SAFE_PREFIX.length());
        }
        return body;
    }

    public static void setSecurityQuestions(PassportInfo passportInfo, List<SecurityQuestion> questions, String authStr)
            throws IOException, AuthenticationFailureException, AccessDeniedException, InvalidResponseException,
            CipherException, InvalidParameterException {
        JSONArray array = new JSONArray();
        try {
            for (SecurityQuestion question : questions) {
                array.put(new JSONObject().put("q", question.question).put("a", question.answer));
            }
        } catch (JSONException e) {
            throw new InvalidParameterException(e.toString());
        }
        Map<String, String> params = new HashMap<>();
        params.put("questions", array.toString());
        putIfNotNull(params, "authST", authStr);
        int code = checkAuthRequired(post(URL_SET_SECURITY_QUESTIONS, params, passportInfo)).optInt("code", -1);
        if (code == CODE_INVALID_PARAMS) {
            throw new InvalidParameterException("invalid security questions");
        }
    }

    public static void sendVerifyCodeForBindingPhoneOrEmail(PassportInfo passportInfo, String address, BindingType type)
            throws IOException, AuthenticationFailureException, AccessDeniedException, InvalidResponseException,
            CipherException, InvalidBindAddressException, SendVerifyCodeExceedLimitException {
        Map<String, String> params = new HashMap<>();
        params.put("address", address);
        params.put("type", type.name());
        JSONObject answer = post(URL_SEND_BIND_CODE, params, passportInfo);
        switch (answer.optInt("code", -1)) {
            case CODE_INVALID_ADDRESS:
                throw new InvalidBindAddressException(answer.optString("description"));
            case CODE_SEND_LIMIT:
                throw new SendVerifyCodeExceedLimitException(answer.optString("description"));
            default:
                break;
        }
    }

    public static void updateBindedPhoneOrEmail(PassportInfo passportInfo, String address, BindingType type, String verifyCode,
                                                String authST, String oldAddress)
            throws IOException, AuthenticationFailureException, AccessDeniedException, InvalidResponseException,
            CipherException, InvalidVerifyCodeException, InvalidBindAddressException, DeleteSafeAddressException,
            UserRestrictedException {
        Map<String, String> params = new HashMap<>();
        params.put("address", address);
        params.put("type", type.name());
        putIfNotNull(params, "code", verifyCode);
        putIfNotNull(params, "authST", authST);
        putIfNotNull(params, "oldAddress", oldAddress);
        checkBindResult(checkAuthRequired(post(URL_UPDATE_BIND, params, passportInfo)));
    }

    public static void deleteBindedPhone(PassportInfo passportInfo, String address, String authST)
            throws IOException, AuthenticationFailureException, AccessDeniedException, InvalidResponseException,
            CipherException, InvalidVerifyCodeException, InvalidBindAddressException, DeleteSafeAddressException,
            UserRestrictedException {
        Map<String, String> params = new HashMap<>();
        params.put("address", address);
        putIfNotNull(params, "authST", authST);
        checkBindResult(checkAuthRequired(post(URL_DELETE_BIND, params, passportInfo)));
    }

    /**
     * Whether the identity token {@code authST} still proves who the user is for the action
     * {@code type}: null when it does, else the address of the page where the user confirms it.
     */
    public static String getIdentityAuthUrl(PassportInfo passportInfo, String type, String authST, Map<String, String> extra)
            throws IOException, AuthenticationFailureException, AccessDeniedException, InvalidResponseException, CipherException {
        Map<String, String> params = new HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        params.put("type", type);
        putIfNotNull(params, "authST", authST);
        JSONObject data = post(URL_IDENTITY_AUTH, params, passportInfo).optJSONObject("data");
        String url = data == null ? null : data.optString("notificationUrl", null);
        return url == null || url.isEmpty() ? null : url;
    }

    /**
     * Turns two-step verification on or off; the answer's data, whose "status" tells whether it
     * was done. An answer with code {@link #CODE_TWO_FACTOR_SETUP_REQUIRED} lists in "required"
     * what the account must set up first; one with {@link #CODE_IDENTITY_REQUIRED} names in
     * "notificationUrl" the page where the user confirms who they are.
     */
    public static JSONObject setTwoFactorAuth(PassportInfo passportInfo, boolean open, String masterKey, String authST)
            throws IOException, AuthenticationFailureException, AccessDeniedException, InvalidResponseException, CipherException {
        Map<String, String> params = new HashMap<>();
        params.put("open", String.valueOf(open));
        putIfNotNull(params, "masterKey", masterKey);
        putIfNotNull(params, "authST", authST);
        return post(URL_TWO_FACTOR_AUTH, params, passportInfo);
    }

    /**
     * Sends the SMS code that setting the password needs to the account's safe phone, for the
     * service {@code sid}.
     */
    public static void sendSetPasswordTicket(PassportInfo passportInfo, String sid)
            throws IOException, AuthenticationFailureException, AccessDeniedException, InvalidResponseException,
            CipherException, InvalidBindAddressException, SendVerifyCodeExceedLimitException {
        Map<String, String> params = new HashMap<>();
        putIfNotNull(params, "sid", sid);
        JSONObject answer = post(URL_SEND_SET_PASSWORD_TICKET, params, passportInfo);
        switch (answer.optInt("code", -1)) {
            case CODE_INVALID_ADDRESS:
                throw new InvalidBindAddressException(answer.optString("description"));
            case CODE_SEND_LIMIT:
                throw new SendVerifyCodeExceedLimitException(answer.optString("description"));
            default:
                break;
        }
    }

    /** Uploads the avatar as PNG; returns the address it can be fetched from. */
    public static String uploadXiaomiUserIcon(PassportInfo passportInfo, Bitmap avatar)
            throws IOException, AuthenticationFailureException, AccessDeniedException, InvalidResponseException,
            CipherException, InvalidParameterException {
        if (avatar == null) {
            throw new InvalidParameterException("no avatar");
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, String> params = new HashMap<>();
        params.put("icon", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        JSONObject answer = post(URL_UPLOAD_ICON, params, passportInfo);
        if (answer.optInt("code", -1) == CODE_INVALID_PARAMS) {
            throw new InvalidParameterException(answer.optString("description"));
        }
        JSONObject data = answer.optJSONObject("data");
        String url = data == null ? null : data.optString("url", null);
        if (url == null) {
            throw new InvalidResponseException("upload answer without url");
        }
        return url;
    }

    /** Changes the profile fields that are not null: the user name and the gender ("m" or "f"). */
    public static void uploadXiaomiUserProfile(PassportInfo passportInfo, String userName, String gender)
            throws IOException, AuthenticationFailureException, AccessDeniedException, InvalidResponseException,
            CipherException, InvalidParameterException {
        Map<String, String> params = new HashMap<>();
        putIfNotNull(params, "userName", userName);
        putIfNotNull(params, "gender", gender);
        JSONObject answer = post(URL_UPDATE_PROFILE, params, passportInfo);
        if (answer.optInt("code", -1) == CODE_INVALID_PARAMS) {
            throw new InvalidParameterException(answer.optString("description"));
        }
    }

    /** The account's profile; {@code flags} name the parts wanted. */
    public static XiaomiUserCoreInfo getXiaomiUserCoreInfo(PassportInfo passportInfo, String serviceId, List<XiaomiUserCoreInfo.Flag> flags)
            throws IOException, AuthenticationFailureException, AccessDeniedException, InvalidResponseException, CipherException {
        StringBuilder names = new StringBuilder();
        for (XiaomiUserCoreInfo.Flag flag : flags) {
            names.append(names.length() == 0 ? "" : ",").append(flag.name());
        }
        Map<String, String> params = new HashMap<>();
        params.put("flags", names.toString());
        putIfNotNull(params, "sid", serviceId);
        JSONObject answer = post(URL_USER_CORE_INFO, params, passportInfo);
        JSONObject data = answer.optJSONObject("data");
        if (answer.optInt("code", -1) != CODE_OK || data == null) {
            throw new InvalidResponseException(answer.optInt("code", -1), answer.optString("description"), new PassThroughErrorInfo(answer));
        }
        return new XiaomiUserCoreInfo(data.optString("userId", passportInfo.getUserId()), data.optString("userName", null),
                data.optString("icon", null), data.optString("phone", null), data.optString("email", null),
                data.optBoolean("adDisabled"), data.optBoolean("twoFactorAuth"));
    }

    /** The account's Mi VIP level (the answer's data "vipLevel"). */
    public static AccountVipInfo queryUserVipInfo(PassportInfo passportInfo, String serviceId)
            throws IOException, AuthenticationFailureException, AccessDeniedException, InvalidResponseException, CipherException {
        Map<String, String> params = new HashMap<>();
        putIfNotNull(params, "sid", serviceId);
        JSONObject answer = post(URL_USER_VIP_INFO, params, passportInfo);
        JSONObject data = answer.optJSONObject("data");
        if (answer.optInt("code", -1) != CODE_OK || data == null) {
            throw new InvalidResponseException(answer.optInt("code", -1), answer.optString("description"), new PassThroughErrorInfo(answer));
        }
        return new AccountVipInfo(data.optString("vipLevel", null));
    }

    /**
     * Whether the account should be reminded to verify (bind) its safe phone: the answer's JSON
     * text, whose data carries the red-point and reminder flags.
     */
    public static String queryVerifyPhoneInfo(PassportInfo passportInfo)
            throws IOException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException {
        return signedBody(URL_VERIFY_PHONE_INFO, new HashMap<String, String>(), passportInfo);
    }

    /** Tells the server the user answered the phone reminder of {@code type}, so it is not shown again. */
    public static void reportVerifyPhoneClickNotifyType(PassportInfo passportInfo, int type)
            throws IOException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        signedBody(URL_VERIFY_PHONE_CLICK, params, passportInfo);
    }

    private static String signedBody(String url, Map<String, String> params, PassportInfo passportInfo)
            throws IOException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException {
        if (passportInfo == null) {
            throw new AuthenticationFailureException("no passport info");
        }
        Map<String, String> cookies = new HashMap<>();
        cookies.put("userId", passportInfo.getUserId());
        putIfNotNull(cookies, "cUserId", passportInfo.getEncryptedUserId());
        cookies.put("serviceToken", passportInfo.getServiceToken());
        try {
            return removeSafePrefixAndGetRealBody(SimpleRequest.postAsString(url,
                    SecureRequest.signParams("POST", url, params, passportInfo.getSecurity()), cookies, true));
        } catch (CipherException e) {
            throw new InvalidResponseException("request not signed: " + e.getMessage(), e);
        }
    }

    /** The phone country codes for {@code locale}, as {@link AccountApi#getCloudCountryCodes} gives them. */
    public static String getCountryCode(String locale) throws IOException, AccessDeniedException, AuthenticationFailureException {
        Map<String, String> query = new HashMap<>();
        putIfNotNull(query, "locale", locale);
        return removeSafePrefixAndGetRealBody(SimpleRequest.getAsString(AccountApi.URL_COUNTRY_CODES, query, null, true));
    }

    /**
     * Checks the SMS code a phone received and tells whether an account uses the phone; the
     * answer's ticket token then signs in or registers with it.
     */
    public static RegisterUserInfo queryPhoneUserInfo(QueryPhoneInfoParams params)
            throws IOException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException,
            InvalidVerifyCodeException, InvalidPhoneNumException {
        Map<String, String> form = new HashMap<>();
        form.put("phone", params.phone);
        form.put("ticket", params.ticket == null ? "" : params.ticket);
        putIfNotNull(form, "sid", params.serviceId);
        String body = removeSafePrefixAndGetRealBody(SimpleRequest.postAsString(URL_QUERY_PHONE_INFO, form, null, true));
        JSONObject answer;
        try {
            answer = new JSONObject(String.valueOf(body));
        } catch (JSONException e) {
            throw new InvalidResponseException("response is not json: " + body, e);
        }
        int code = answer.optInt("code", -1);
        String description = answer.optString("description");
        if (code == CODE_INVALID_VERIFY_CODE) {
            throw new InvalidVerifyCodeException(description);
        }
        if (code == CODE_INVALID_PHONE) {
            throw new InvalidPhoneNumException(description);
        }
        JSONObject data = answer.optJSONObject("data");
        if (code != CODE_OK || data == null) {
            throw new InvalidResponseException(code, description, new PassThroughErrorInfo(answer));
        }
        RegisterUserInfo.RegisterStatus status;
        try {
            status = RegisterUserInfo.RegisterStatus.valueOf(data.optString("status"));
        } catch (IllegalArgumentException e) {
            throw new InvalidResponseException("unknown phone status: " + data.optString("status"), e);
        }
        return new RegisterUserInfo(status, data.optBoolean("needCheckRecycled"), data.optString("userId", null),
                data.optString("userName", null), data.optString("maskedUserId", null), data.optString("avatarAddress", null),
                params.phone, data.optString("ticketToken", null), data.optBoolean("registerPwd"));
    }

    private static void checkBindResult(JSONObject answer)
            throws InvalidVerifyCodeException, InvalidBindAddressException, DeleteSafeAddressException, UserRestrictedException {
        String description = answer.optString("description");
        switch (answer.optInt("code", -1)) {
            case CODE_INVALID_VERIFY_CODE:
                throw new InvalidVerifyCodeException(description);
            case CODE_INVALID_ADDRESS:
                throw new InvalidBindAddressException(description);
            case CODE_LAST_SAFE_ADDRESS:
                throw new DeleteSafeAddressException(description);
            case CODE_USER_RESTRICTED:
                throw new UserRestrictedException(description);
            default:
                break;
        }
    }

    /**
     * POSTs a signed request for the account; returns the answer when its code is 0 or one of the
     * codes the caller turns into its own exception, and throws {@link InvalidResponseException}
     * for any other.
     */
    private static JSONObject post(String url, Map<String, String> params, PassportInfo passportInfo)
            throws IOException, AuthenticationFailureException, AccessDeniedException, InvalidResponseException, CipherException {
        if (passportInfo == null) {
            throw new AuthenticationFailureException("no passport info");
        }
        Map<String, String> cookies = new HashMap<>();
        cookies.put("userId", passportInfo.getUserId());
        putIfNotNull(cookies, "cUserId", passportInfo.getEncryptedUserId());
        cookies.put("serviceToken", passportInfo.getServiceToken());
        SimpleRequest.StringContent content = SimpleRequest.postAsString(url,
                SecureRequest.signParams("POST", url, params, passportInfo.getSecurity()), cookies, true);
        String body = removeSafePrefixAndGetRealBody(content);
        if (body == null) {
            throw new InvalidResponseException("empty response");
        }
        JSONObject answer;
        try {
            answer = new JSONObject(body);
        } catch (JSONException e) {
            throw new InvalidResponseException("response is not json: " + body, e);
        }
        int code = answer.optInt("code", -1);
        if (code == CODE_OK || code == CODE_INVALID_PARAMS || code == CODE_INVALID_VERIFY_CODE || code == CODE_INVALID_ADDRESS
                || code == CODE_SEND_LIMIT || code == CODE_LAST_SAFE_ADDRESS || code == CODE_USER_RESTRICTED
                || code == CODE_IDENTITY_REQUIRED || code == CODE_TWO_FACTOR_SETUP_REQUIRED) {
            return answer;
        }
        throw new InvalidResponseException(code, answer.optString("description"), new PassThroughErrorInfo(answer));
    }

    private static JSONObject checkAuthRequired(JSONObject answer) throws InvalidResponseException {
        int code = answer.optInt("code", -1);
        if (code == CODE_IDENTITY_REQUIRED || code == CODE_TWO_FACTOR_SETUP_REQUIRED) {
            throw new InvalidResponseException(code, answer.optString("description"), new PassThroughErrorInfo(answer));
        }
        return answer;
    }

    private static void putIfNotNull(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
