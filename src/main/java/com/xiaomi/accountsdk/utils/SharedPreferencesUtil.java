package com.xiaomi.accountsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private preferences file of the app, by name.
 */
public class SharedPreferencesUtil {
    private final SharedPreferences mPreferences;

    public SharedPreferencesUtil(Context context, String name) {
        mPreferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The value, or null when none is stored. */
    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public void saveLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
