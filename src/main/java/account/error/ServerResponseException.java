/*
 * Carries a server response error as a code and description, plus an optional raw response body
 * and two-factor sign-in data. The nested TwoFactorAuthInfo is built by create from a JSON
 * response. create reads the micloud object and the top-level fields, then looks up a device ID
 * for the user. When input is missing or malformed, create logs and returns null rather than
 * throwing.
 */
package account.error;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import account.deviceid.DeviceIdHelper;
import e7.HttpRequest;
import utils.DeviceIdUtils;
import common.Logger;

/**
 * The code and description live only in fields. Exception gets no message, so getMessage returns
 * null.
 */
public class ServerResponseException extends Exception{
    private final String code;

    private final String description;

    /**
     * Marked transient so the body is left out when the exception is serialized.
     */
    private final transient HttpRequest.ResponseBody response;

    private final TwoFactorAuthInfo twoFactorAuthInfo;

    public ServerResponseException(String code, String description) {
        this(code, description, null, null);
    }

    public ServerResponseException(String code, String description, TwoFactorAuthInfo twoFactorAuthInfo) {
        this(code, description, null, twoFactorAuthInfo);
    }

    public ServerResponseException(String code, String description, HttpRequest.ResponseBody response, TwoFactorAuthInfo twoFactorAuthInfo) {
        this.code = code;
        this.description = description;
        this.response = response;
        this.twoFactorAuthInfo = twoFactorAuthInfo;
    }

    public TwoFactorAuthInfo getTwoFactorAuthInfo() {
        return twoFactorAuthInfo;
    }

    public String getDescription() {
        return description;
    }

    /** The page where the user confirms who they are; the server sends it as the description. */
    public String getNotificationUrl() {
        return description;
    }

    /**
     * Serializable snapshot of two-factor login state. Its constructor is private, so the shown
     * code builds it through create.
     */
    static public class TwoFactorAuthInfo implements Serializable {
        public final String userId;

        public final String deviceId;

        public final String serviceToken;

        public final String cUserId;

        public final String security;

        public final int authType;

        public final String skipUrl;

        public final String loginToken;

        public final int verifyMode;

        public final int authTypeCanSkip;

        public final String requestType;

        private TwoFactorAuthInfo(String userId, String deviceId, String serviceToken, String cUserId, String security, String skipUrl, String loginToken, int authType, int verifyMode, int authTypeCanSkip, String requestType) {
            this.userId = userId;
            this.deviceId = deviceId;
            this.serviceToken = serviceToken;
            this.cUserId = cUserId;
            this.security = security;
            this.authType = authType;
            this.skipUrl = skipUrl;
            this.loginToken = loginToken;
            this.verifyMode = verifyMode;
            this.authTypeCanSkip = authTypeCanSkip;
            this.requestType = requestType;
        }

        public static TwoFactorAuthInfo create(JSONObject response) {
            // A null response, or a response without a micloud object, is logged and yields null.
            if (response == null) {
                Logger.logMessage("MasterKeyToTwoFactorAuth", "create>>>empty identityInfoObj");
                return null;
            }
            JSONObject miCloudObj = response.optJSONObject("micloud");
            if (miCloudObj == null) {
                Logger.logMessage("MasterKeyToTwoFactorAuth", "create>>>empty miCloudObj");
                return null;
            }

            // userId, serviceToken, cUserId, ssecurity, skipUrl, loginToken and authType are
            // required. getString and getInt throw JSONException when any of them is missing, and
            // the catch below turns that into null.
            try {
                String userId = miCloudObj.getString("userId");
                String serviceToken = miCloudObj.getString("serviceToken");
                String cUserId = miCloudObj.getString("cUserId");
                String security = miCloudObj.getString("ssecurity");

                String skipUrl = response.getString("skipUrl");
                String loginToken = response.getString("loginToken");
                int authType = response.getInt("authType");
                // The optional fields use opt accessors, so a missing verifyMode or
                // authTypeCanSkip reads as 0 instead of failing.
                int verifyMode = response.optInt("verifyMode");
                int authTypeCanSkip = response.optInt("authTypeCanSkip");
                String requestType = response.optString("requestType");

                String deviceId = null;

                // The device ID is looked up by userId, so it is fetched after the JSON fields. A
                // lookup failure is logged and leaves deviceId null without stopping creation.
                try {
                    deviceId = DeviceIdHelper.getUDevId(com.xiaomi.accountsdk.account.AccountSdkConfig.getApplicationContext(), userId);
                } catch (DeviceIdUtils.DeviceIdException e) {
                    Logger.logException("MasterKeyToTwoFactorAuth", "create>>>getUDevId failed", e);
                }

                return new TwoFactorAuthInfo(userId, deviceId, serviceToken, cUserId, security, skipUrl, loginToken, authType, verifyMode, authTypeCanSkip, requestType);
            } catch (JSONException e) {
                Logger.logException("MasterKeyToTwoFactorAuth", "create>>>bad params", e);
                return null;
            }
        }
    }
}
