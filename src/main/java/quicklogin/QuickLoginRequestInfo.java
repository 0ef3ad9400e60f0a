/*
 * Parses and validates a quick-login request carried in a Bundle under XM_A_Q_L_ keys into an
 * immutable value object. fromBundle logs a reason and returns null if the bundle is missing or
 * the auth-params JSON is empty, malformed or names an unknown login type. It also returns null if
 * the privacy or agreement texts or URLs are missing or invalid. Other fields fall back to
 * defaults. LoginType maps the JSON's integer loginType code to one of three constants.
 */
package quicklogin;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import common.Logger;

import account.cloud.CommonUtils;

public class QuickLoginRequestInfo {
    public final String authParamsJson;
    public final LoginType loginType;
    public final String clientId;
    public final int clientType;
    public final boolean loginWithoutAccount;
    public final String privacyPolicyText;
    public final String privacyPolicyUrl;
    public final String userAgreementText;
    public final String userAgreementUrl;
    public final String templateId;
    public final String markPhoneNumber;
    public final String fastRpkPackageName;

    /**
     * The parameter order puts markPhoneNumber before templateId, unlike the field order, so
     * positional callers must follow this signature.
     */
    public QuickLoginRequestInfo(String authParamsJson, LoginType loginType, String clientId, int clientType, boolean loginWithoutAccount,
                                  String privacyPolicyText, String privacyPolicyUrl,
                                  String userAgreementText, String userAgreementUrl,
                                  String markPhoneNumber, String templateId, String fastRpkPackageName) {
        this.authParamsJson = authParamsJson;
        this.loginType = loginType;
        this.clientId = clientId;
        this.clientType = clientType;
        this.loginWithoutAccount = loginWithoutAccount;
        this.privacyPolicyText = privacyPolicyText;
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.userAgreementText = userAgreementText;
        this.userAgreementUrl = userAgreementUrl;
        this.markPhoneNumber = markPhoneNumber;
        this.templateId = templateId;
        this.fastRpkPackageName = fastRpkPackageName;
    }

    public static QuickLoginRequestInfo fromBundle(Bundle b) {
        if (b == null) {
            Logger.log("QuickLoginRequestInfo", "fromBundle>>>bundle is null");
            return null;
        }

        // This value is required, and a null or empty value rejects the whole request.
        String authParamsJson = b.getString("XM_A_Q_L_authParamsJson");
        if (TextUtils.isEmpty(authParamsJson)) {
            Logger.log("QuickLoginRequestInfo", "fromBundle>>>authParamsJson is empty");
            return null;
        }
        LoginType loginType;
        String clientId;
        try {
            // getInt and getString throw JSONException when loginType or clientId is absent or
            // loginType cannot be read as an int, and that also returns null. For
            // {"loginType":2,"clientId":"a"} this yields AUTH_LOGIN and clientId a.
            JSONObject jb = new JSONObject(authParamsJson);
            loginType = LoginType.fromCode(jb.getInt("loginType"));
            clientId = jb.getString("clientId");
        } catch (JSONException e) {
            Logger.logException("QuickLoginRequestInfo", "fromBundle>>>authParamsJson format error", e);
            return null;
        }
        // fromCode returns null for any code other than 1, 2 or 3, so a request with loginType 4
        // is rejected here.
        if (loginType == null) {
            Logger.log("QuickLoginRequestInfo", "fromBundle>>>illegal loginType");
            return null;
        }

        // The optional values below have defaults when absent: clientType is 0, strings are empty,
        // and loginWithoutAccount is false.
        int clientType = b.getInt("XM_A_Q_L_clientType", 0);

        // 隐私及协议
        String privacyPolicyText = b.getString("XM_A_Q_L_privacyPolicyText", "");
        String privacyPolicyUrl = b.getString("XM_A_Q_L_privacyPolicyUrl", "");
        String userAgreementText = b.getString("XM_A_Q_L_userAgreementText", "");
        String userAgreementUrl = b.getString("XM_A_Q_L_userAgreementUrl", "");
        // All four privacy and agreement values must be non-empty, and both URLs must pass
        // CommonUtils.isValidUrl. Failing any one check rejects the request and logs all four
        // values.
        if (TextUtils.isEmpty(privacyPolicyText) || TextUtils.isEmpty(privacyPolicyUrl)
                || TextUtils.isEmpty(userAgreementText) || TextUtils.isEmpty(userAgreementUrl)
                || !CommonUtils.isValidUrl(privacyPolicyUrl) || !CommonUtils.isValidUrl(userAgreementUrl)) {
            Logger.log("QuickLoginRequestInfo", "fromBundle>>>bad privacy or agreement, privacyPolicyText=" + privacyPolicyText + ", privacyPolicyUrl=" + privacyPolicyUrl +
                    ", userAgreementText=" + userAgreementText + ", userAgreementUrl=" + userAgreementUrl);
            return null;
        }

        boolean loginWithoutAccount = b.getBoolean("XM_A_Q_L_loginWithoutAccount", false);

        // The value stored under XM_A_Q_L_b becomes markPhoneNumber.
        String markPhone = b.getString("XM_A_Q_L_b", "");
        String templateId = b.getString("XM_A_Q_L_templateId", "");

        // 快应用
        String fastRpkPackageName = b.getString("XM_A_Q_L_fastRpkPackageName", "");

        return new QuickLoginRequestInfo(authParamsJson, loginType, clientId, clientType, loginWithoutAccount,
                privacyPolicyText, privacyPolicyUrl, userAgreementText, userAgreementUrl,
                markPhone, templateId, fastRpkPackageName);
    }

    @Override
    public String toString() {
        // Includes every field, authParamsJson among them, so the full request JSON appears in the
        // output.
        return "QuickLoginRequestInfo{" +
                "authParamsJson='" + authParamsJson + '\'' +
                ", loginType=" + loginType +
                ", clientId='" + clientId + '\'' +
                ", clientType=" + clientType +
                ", loginWithoutAccount=" + loginWithoutAccount +
                ", privacyPolicyText='" + privacyPolicyText + '\'' +
                ", privacyPolicyUrl='" + privacyPolicyUrl + '\'' +
                ", userAgreementText='" + userAgreementText + '\'' +
                ", userAgreementUrl='" + userAgreementUrl + '\'' +
                ", markPhoneNumber='" + markPhoneNumber + '\'' +
                ", templateId='" + templateId + '\'' +
                ", fastRpkPackageName='" + fastRpkPackageName + '\'' +
                '}';
    }

    /**
     * Codes for the loginType JSON field, and fromCode relies on each constant having a distinct
     * code.
     */
    public enum LoginType {
        //@formatter:off
        QUICK_LOGIN(1),
        AUTH_LOGIN(2),
        SILENT_LOGIN(3);
        //@formatter:on
        public final int code;

        LoginType(int code) {
            this.code = code;
        }

        /**
         * Searches the constants in order and returns null, not an exception, for an unknown code.
         */
        public static LoginType fromCode(int value) {
            for (LoginType t : LoginType.values()) {
                if (t.code == value) {
                    return t;
                }
            }
            return null;
        }
    }
}
