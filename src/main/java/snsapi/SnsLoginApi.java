package snsapi;

import android.app.Application;
import android.text.TextUtils;

import com.xiaomi.account.sns.lib.SNSAuthResult;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.passport.sns.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.utils.DeviceIdHelper;
import com.xiaomi.passport.utils.RedirectLoginParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import account.error.ServerResponseException;
import passthrough.PassThroughException;
import request.AccountRequest;
import snslogin.SnsUrls;

/**
 * Signs in to the account server with what a social platform's sign-in gave (its code or token).
 * The server answers with the account's pass token, or asks to bind the social account on a web
 * page first, or refuses with a message for the user.
 */
public class SnsLoginApi {
    static final String URL_SNS_LOGIN = AccountConstants.URL_ACCOUNT_BASE + "/sns/login/load";
    private static final int CODE_OK = 0;
    /** The social account is not bound to any account yet: the web page binds it. */
    private static final int CODE_NEED_BIND = 70060;
    /** The server's message is meant for the user as it is. */
    private static final int CODE_LOCALIZED_ERROR = 70061;

    /** The server refused with a message that is shown to the user. */
    public static class LocalizedLoginException extends Exception {
        public LocalizedLoginException(String message) {
            super(message);
        }
    }

    public static class SnsLoginFailedException extends Exception {
        public SnsLoginFailedException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** The social account has to be bound on the web page that the bind parameter opens. */
    public static class RedirectToWebLoginException extends Exception {
        private final SNSBindParameter bindParameter;

        public RedirectToWebLoginException(SNSBindParameter bindParameter) {
            super("sns account needs binding");
            this.bindParameter = bindParameter;
        }

        public SNSBindParameter getBindParameter() {
            return bindParameter;
        }
    }

    /** Binds a TOKEN platform's sign-in to the signed-in account {@code account}. */
    public static RedirectLoginParams loginByToken(SNSAuthResult result, AccountInfo account)
            throws InvalidResponseException, PassThroughException {
        return bindToAccount(result, account, "token");
    }

    /** Binds a CODE platform's sign-in to the signed-in account {@code account}. */
    public static RedirectLoginParams loginByCode(SNSAuthResult result, AccountInfo account)
            throws InvalidResponseException, PassThroughException {
        return bindToAccount(result, account, "code");
    }

    /**
     * Sends the platform's credential, under {@code credentialName}, with the account's pass token;
     * the server binds the social account and names the web page that finishes the bind.
     */
    private static RedirectLoginParams bindToAccount(SNSAuthResult result, AccountInfo account, String credentialName)
            throws InvalidResponseException, PassThroughException {
        Map<String, String> form = new HashMap<>();
        form.put("platform", result.config.platform.name());
        form.put("appid", String.valueOf(result.config.clientId));
        form.put(credentialName, String.valueOf(result.credential));
        Map<String, String> cookies = new HashMap<>();
        cookies.put("userId", account.getUserId());
        cookies.put("passToken", account.getPassToken());
        JSONObject answer;
        try {
            SimpleRequest.StringContent content = SimpleRequest.postAsString(SnsUrls.bindAuthUrl, form, cookies, true);
            answer = new JSONObject(String.valueOf(content == null ? null : content.getBody()));
        } catch (Exception e) {
            throw new InvalidResponseException("sns bind request failed", e);
        }
        JSONObject data = answer.optJSONObject("data");
        if (answer.optInt("code", -1) != CODE_OK || data == null || TextUtils.isEmpty(data.optString("location"))) {
            throw new PassThroughException(new PassThroughErrorInfo(answer));
        }
        return new RedirectLoginParams(data.optString("location"));
    }

    public static AccountInfo loginByAuthResult(Application application, SNSAuthResult result, String serviceId)
            throws InvalidResponseException, UnsupportedEncodingException, PassThroughException,
            LocalizedLoginException, SnsLoginFailedException, RedirectToWebLoginException, ServerResponseException {
        Map<String, String> form = new HashMap<>();
        form.put("sid", TextUtils.isEmpty(serviceId) ? "passportapi" : serviceId);
        form.put("platform", result.config.platform.name());
        form.put("appid", String.valueOf(result.config.clientId));
        form.put("credential", String.valueOf(result.credential));
        JSONObject answer;
        try {
            SimpleRequest.StringContent content = SimpleRequest.postAsString(
                    URL_SNS_LOGIN, form, null, true);
            String body = content == null ? null : content.getBody();
            answer = new JSONObject(String.valueOf(body));
        } catch (JSONException e) {
            throw new InvalidResponseException("response is not json", e);
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (Exception e) {
            throw new SnsLoginFailedException("sns login request failed", e);
        }
        int code = answer.optInt("code", -1);
        JSONObject data = answer.optJSONObject("data");
        if (code == CODE_NEED_BIND && data != null) {
            throw new RedirectToWebLoginException(new SNSBindParameter.Builder()
                    .setUserId(data.optString("userId", null))
                    .setState(data.optString("state", null))
                    // The web page that binds the social account once the user has signed in.
                    .setRefreshToken(data.optString("bindUrl", null)).build());
        }
        if (code == CODE_LOCALIZED_ERROR) {
            throw new LocalizedLoginException(answer.optString("description"));
        }
        if (code != CODE_OK || data == null) {
            throw new PassThroughException(new PassThroughErrorInfo(answer));
        }
        try {
            return DeviceIdHelper.getAccountInfo(application, new AccountRequest.Builder()
                    .setAccountName(data.optString("userId")).setPassToken(data.optString("passToken"))
                    .setServiceId(form.get("sid")).build());
        } catch (ServerResponseException | InvalidResponseException e) {
            throw e;
        } catch (Exception e) {
            throw new SnsLoginFailedException("service token failed", e);
        }
    }
}
