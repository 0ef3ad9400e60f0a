/*
 * Sends the two authenticated quick-login calls to the OAuth server: a support check and an
 * authorization-code request. Both send the caller's combined params with the user id and fixed
 * sid "oauth2.0", and attach common params built from the service token, device id and locale.
 * Both strip the safe prefix from the response before parsing it as JSON. requestSupportResult
 * folds any failure into the returned SupportResult, while requestAuthCode throws on failure.
 */
package com.xiaomi.account.authquicklogin;

import com.xiaomi.accountsdk.account.URLs;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import account.deviceid.AccountDeviceIdManager;

import http.HttpClient;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import common.Logger;
import utils.ParamsMap;

import quicklogin.AuthCodeResult;
import quicklogin.SupportResult;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OAuthQuickLoginRequestHelper {

    private static final String supportUrl;
    private static final String authCodeUrl;

    static {
        // Both endpoints share the OAuth base URL and differ only in path.
        supportUrl = URLs.URL_ACCOUNT_OAUTH_BASE + "native/support/oauth";
        authCodeUrl = URLs.URL_ACCOUNT_OAUTH_BASE + "native/authCode";
    }

    public static SupportResult requestSupportResult(ServiceTokenResult serviceToken, String combinedParams) {
        SupportResult supportResult;
        // Stays -1 when the call fails before the response code is read, which callers treat as
        // unsupported.
        int code = -1;
        String description;
        String markPhoneNumber = "";

        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            AbstractMap<String, String> targets = new ParamsMap();
            targets.put("userId", serviceToken.userId);
            targets.put("sid", "oauth2.0");
            targets.put("combinedParams", combinedParams);

            ParamsMap commonParams = buildCommonParams(serviceToken);

            final String resp = XMPassport.removeSafePrefixAndGetRealBody(HttpClient.getAsString(supportUrl, targets, headers, commonParams, true));
            JSONObject json = new JSONObject(resp);
            code = json.getInt("code");
            description = json.optString("description");

            // The masked phone number is read only for code 0 with a "data" object; otherwise it
            // stays "".
            if (code == 0 && json.has("data")) {
                JSONObject callResult = json.getJSONObject("data");
                markPhoneNumber = callResult.optString("markPhoneNumber");
            }
        } catch (Exception e) {
            Logger.warn("OAuthQuickLoginRequestHelper", "requestSupportResult>>>", e);
            // Any failure, network or JSON, becomes the description, so callers see a
            // SupportResult with that message and never receive an exception.
            description = e.getMessage();
        }
        supportResult = new SupportResult(code, description, markPhoneNumber);

        return supportResult;
    }

    public static AuthCodeResult requestAuthCode(ServiceTokenResult serviceToken, String combinedParams) throws InvalidResponseException, IOException, JSONException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        AbstractMap<String, String> params = new ParamsMap();
        params.put("userId", serviceToken.userId);
        params.put("sid", "oauth2.0");
        // Always sent as the string "true".
        params.put("selectedPrivacy", String.valueOf(true));
        params.put("combinedParams", combinedParams);

        ParamsMap commonParams = buildCommonParams(serviceToken);

        final String resp = XMPassport.removeSafePrefixAndGetRealBody(HttpClient.postAsString(authCodeUrl, params, commonParams, headers, null, true, null));
        JSONObject json = new JSONObject(resp);
        int code = json.getInt("code");
        String description = json.optString("description");

        // A non-zero code, or code 0 without "data", throws InvalidResponseException carrying the
        // server code, description and full JSON.
        if (code == 0 && json.has("data")) {
            JSONObject dataJson = json.getJSONObject("data");
            String authCode = dataJson.optString("authCode");
            String state = dataJson.optString("state");
            String nonce = dataJson.optString("nonce");
            return new AuthCodeResult(authCode, state, nonce);
        } else {
            throw new InvalidResponseException(code, description, new PassThroughErrorInfo(json));
        }
    }

    /**
     * Authenticates both requests: the service token, user ids and "oauth2.0_ph" value come from
     * the token; the device id and current locale are added.
     */
    private static ParamsMap buildCommonParams(ServiceTokenResult serviceToken) {
        ParamsMap commonParams = new ParamsMap();
        commonParams.put("serviceToken", serviceToken.serviceToken);
        commonParams.put("userId", serviceToken.userId);
        commonParams.put("cUserId", serviceToken.cUserId);
        commonParams.put("oauth2.0_ph", serviceToken.ph);
        commonParams.put("deviceId", AccountDeviceIdManager.getInstance().getDeviceId());
        commonParams.put("uLocale", Locale.getDefault().toString());
        return commonParams;
    }
}
