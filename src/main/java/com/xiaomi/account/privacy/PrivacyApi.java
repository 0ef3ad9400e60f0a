package com.xiaomi.account.privacy;

import android.content.Context;

import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SimpleRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import privacy.PolicyInfo;
import privacy.sdk.PrivacyRequestRegistry;

/**
 * The privacy server's calls: agreeing to and revoking the privacy policy for this device, and
 * fetching the latest policy. The server answers {"code": 0, "data": ...}; code 429 means the
 * device asked too often.
 */
public class PrivacyApi {
    private static final int CODE_OK = 0;
    private static final int CODE_TOO_FREQUENT = 429;
    private static final PrivacyRequestRegistry REGISTRY = new PrivacyRequestRegistry();

    public static void agree(Context context, String deviceId) throws PrivacyException, TooFrequentException {
        try {
            request("privacy_request_agree", deviceId);
        } catch (InvalidResponseException e) {
            throw new PrivacyException(e);
        }
    }

    public static void revoke(Context context, String deviceId) throws PrivacyException, TooFrequentException {
        try {
            request("privacy_request_revoke", deviceId);
        } catch (InvalidResponseException e) {
            throw new PrivacyException(e);
        }
    }

    public static PolicyInfo fetchPolicy(Context context, String deviceId)
            throws PrivacyException, TooFrequentException, InvalidResponseException {
        JSONObject data = request("privacy_request_update", deviceId);
        if (data == null) {
            return null;
        }
        try {
            return PolicyInfo.decode(data.toString());
        } catch (JSONException e) {
            throw new InvalidResponseException("bad policy: " + e.getMessage());
        }
    }

    private static JSONObject request(String requestCode, String deviceId)
            throws PrivacyException, TooFrequentException, InvalidResponseException {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("accountType", privacy.PrivacyPolicyHelper.accountType);
        String body;
        try {
            body = SimpleRequest.postAsString(REGISTRY.getConfig(requestCode).url, params, null, true).getBody();
        } catch (Exception e) {
            throw new PrivacyException(e);
        }
        try {
            JSONObject json = new JSONObject(body);
            int code = json.getInt("code");
            if (code == CODE_TOO_FREQUENT) {
                throw new TooFrequentException(json.optString("description"));
            }
            if (code != CODE_OK) {
                throw new PrivacyException(new InvalidResponseException("code " + code));
            }
            return json.optJSONObject("data");
        } catch (JSONException e) {
            throw new InvalidResponseException("bad response: " + e.getMessage());
        }
    }

    public static class PrivacyException extends Exception {
        public PrivacyException(Throwable cause) {
            super(cause);
        }
    }

    public static class TooFrequentException extends Exception {
        public TooFrequentException(String message) {
            super(message);
        }
    }
}
