/*
 * Keeps the account privacy-policy state in a private SharedPreferences file and builds the policy
 * URL from the default locale. A pending policy is written as a JSON string by
 * setNewPrivacyPolicyInfo and read back through PrivacyPolicyInfo.fromJSON.
 * agreeNewPrivacyPolicyInfo deletes that entry, so hasNewPrivacyPolicyInfo then reports false.
 */
package com.xiaomi.account.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

public class PrivacyPolicyHelper {
    public static final String PRIVACY_NAME = "miaccount";
    private static final String URL = "https://privacy.example/%s/%s/";
    private static final String PREF_NAME_PRIVACY = "pref_privacy";
    private static final String PREF_KEY_NEW_POLICY_INFO = "pref_key_new_policy_info";

    private PrivacyPolicyHelper() {
    }

    /**
     * With an en_US default locale the two placeholders become "miaccount" and "en_US", so the
     * locale code forms the last path segment.
     */
    public static String getPrivacyPolicyUrl() {
        return String.format(URL, PRIVACY_NAME, Locale.getDefault().toString());
    }

    public static void setNewPrivacyPolicyInfo(Context context, PrivacyPolicyInfo info) {
        // commit writes synchronously, so the stored JSON is on disk before this method returns.
        getPrivacyPref(context).edit()
                .putString(PREF_KEY_NEW_POLICY_INFO, info.toJSON().toString())
                .commit();
    }

    public static PrivacyPolicyInfo getNewPrivacyPolicyInfo(Context context) {
        // A missing key and an empty string both lead to null. A malformed stored string surfaces
        // as IllegalStateException from fromJSON.
        String infoJson = getPrivacyPref(context).getString(PREF_KEY_NEW_POLICY_INFO, "");
        if (TextUtils.isEmpty(infoJson)) {
            return null;
        } else {
            return PrivacyPolicyInfo.fromJSON(infoJson);
        }
    }

    public static boolean hasNewPrivacyPolicyInfo(Context context) {
        return getPrivacyPref(context).contains(PREF_KEY_NEW_POLICY_INFO);
    }

    public static void agreeNewPrivacyPolicyInfo(Context context, PrivacyPolicyInfo info) {
        // a null value removes the stored policy info
        getPrivacyPref(context).edit()
                .putString(PREF_KEY_NEW_POLICY_INFO, null)
                .commit();
    }

    private static SharedPreferences getPrivacyPref(Context context) {
        return context.getSharedPreferences(PREF_NAME_PRIVACY, Context.MODE_PRIVATE);
    }
}
