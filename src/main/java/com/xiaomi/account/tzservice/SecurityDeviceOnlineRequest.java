/*
 * Trades a device token's plain nonce and its signature for a timed session token by POSTing both
 * to a signing endpoint and reading the JSON reply. Code 0 yields the token and its expiry. Codes
 * 4006 and 4007 become a CodedExpiryException carrying the server's retry time. Any other code,
 * and a null or unparsable body, becomes an InvalidResponseException.
 */
package com.xiaomi.account.tzservice;

import app.security.CodedExpiryException;
import app.security.SecurityDeviceToken;
import app.security.TimedValue;

import network.HttpRequest;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import common.Logger;
import utils.ParamBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SecurityDeviceOnlineRequest {
    private static final String TAG = "SecurityDeviceOnlineRequest";

    public static TimedValue fetchSessionToken(SecurityDeviceToken token)
            throws InvalidResponseException, CodedExpiryException {
        // A null token fails as a CodedExpiryException, so getSignKeys also stores it as a retry
        // limit.
        if (token == null) {
            throw CodedExpiryException.createExpiring("null fid nonce");
        }
        ParamBuilder body = new ParamBuilder()
            .add("fidNonce", token.plain)
            .add("fidNonceSign", token.sign);
        HttpRequest.ResponseBody resp = HttpRequest.post("https://signing.example/session", body, null, true);
        if (null == resp) {
            Logger.warn(TAG, "response content is null");
            throw new InvalidResponseException("response content is null");
        }
        try {
            JSONObject jo = new JSONObject(resp.getContent());
            // getInt and getString throw JSONException when code or msg is absent, and the catch
            // below turns that into InvalidResponseException.
            int code = jo.getInt("code");
            String msg = jo.getString("msg");
            Logger.warn(TAG, "getTZSessionToken code : " + code + ", msg: " + msg);
            switch (code) {
                case 0:
                    JSONObject data = jo.getJSONObject("data");
                    String token1 = data.getString("tzToken");
                    // expiredTime becomes the token's time, which RecommendServiceLoader compares
                    // with the current time in milliseconds.
                    long time = data.getLong("expiredTime");
                    return new TimedValue(token1, time);
                case 4006:
                case 4007:
                    data = jo.getJSONObject("data");
                    // Here expiredTime is when a retry is allowed. RecommendServiceLoader saves
                    // it, and checkCanSign refuses until then.
                    long retryAfterWhen = data.getLong("expiredTime");
                    throw new CodedExpiryException(code, retryAfterWhen, "server limitation");
                default:
                    throw new InvalidResponseException(code, msg);
            }
        } catch (JSONException e) {
            // The raw response body goes into the message to show what failed to parse.
            throw new InvalidResponseException("json error: " + resp.getContent());
        }
    }
}
