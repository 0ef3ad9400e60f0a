package com.xiaomi.phonenum.data;

import android.content.Context;

/**
 * The last phone token that the SIM activation service gave for each subscription id, kept in
 * the app's preferences.
 */
public class PhoneTokenCache {
    private static final String PREFS = "phone_token_cache";

    public static String get(Context context, int subId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(String.valueOf(subId), null);
    }

    public static void put(Context context, int subId, String phoneToken) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(subId), phoneToken).apply();
    }
}
