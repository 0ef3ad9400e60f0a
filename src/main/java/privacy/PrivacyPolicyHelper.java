/*
 * Stores one PolicyInfo as JSON text under a single key in a private shared-preferences file and
 * reads it back. savePolicyInfo writes through toJson, getPolicyInfo parses through
 * PolicyInfo.fromJson, and clearPolicyInfo removes the entry, so hasPolicyInfo reports false
 * afterward.
 */
package privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.LocaleUtils;

import java.util.Locale;

import account.cloud.BuildInfo;

public abstract class PrivacyPolicyHelper {
    private static final String KEY_NEW_POLICY_INFO = "pref_key_new_policy_info";
    private static final String PREF_FILE_PRIVACY = "pref_privacy";
    public static final String accountType = BuildInfo.isInternationalBuild ? "globalmiaccount" : "miaccount";

    public static void clearPolicyInfo(Context context, PolicyInfo policyInfo) {
        // SharedPreferences treats putting null as removing the key, and commit writes
        // synchronously.
        getPrefs(context).edit().putString(KEY_NEW_POLICY_INFO, null).commit();
    }

    public static PolicyInfo getPolicyInfo(Context context) {
        // A missing key and stored empty text both return null; malformed text makes fromJson
        // throw IllegalStateException.
        String json = getPrefs(context).getString(KEY_NEW_POLICY_INFO, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return PolicyInfo.fromJson(json);
    }

    public static String getPrivacyUrl() {
        return String.format("https://accounts.example/about/protocol/privacy?_locale=%s",
                LocaleUtils.getLocaleString(Locale.getDefault()));
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_FILE_PRIVACY, Context.MODE_PRIVATE);
    }

    public static boolean hasPolicyInfo(Context context) {
        return getPrefs(context).contains(KEY_NEW_POLICY_INFO);
    }

    public static void savePolicyInfo(Context context, PolicyInfo policyInfo) {
        getPrefs(context).edit().putString(KEY_NEW_POLICY_INFO, policyInfo.toJson().toString()).commit();
    }
}
