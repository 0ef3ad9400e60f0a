/*
 * Static wrappers read and write named SharedPreferences files in private mode, looking the file
 * up again on each call. Writers collect values on one editor and finish with apply, so the write
 * to disk is asynchronous. putDataToEditor chooses how each value is stored, and there Integer and
 * Long both become longs, which is why getInt reads through getLong.
 */
package com.xiaomi.account.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.accountsdk.utils.AccountLog;

import java.util.Map;
import java.util.Set;

public class SharedPreferencesHelper {

    private static final String TAG = "SharedPreferencesUtil";

    public static final String SP_NAME_PREF_REMINDER = "pref_reminder_sp_name";
    public static final String SP_NAME_ACCOUNT_APK_UPDATE = "sp_name_account_apk_update";
    public static final String SP_NAME_ACCOUNT_CONFIG = "sp_name_account_config_info";

    public static int getInt(String spName, String key, int defaultValue) {
        // This only works for keys written by this class, since ints are stored as longs. The cast
        // truncates, so a stored 2147483648 comes back as -2147483648.
        return (int) getLong(spName, key, defaultValue);
    }

    public static String getString(String spName, String key, String defaultValue) {
        return getSharePreferences(spName).getString(key, defaultValue);
    }

    public static float getFloat(String spName, String key, float defaultValue) {
        return getSharePreferences(spName).getFloat(key, defaultValue);
    }

    public static long getLong(String spName, String key, long defaultValue) {
        return getSharePreferences(spName).getLong(key, defaultValue);
    }

    public static boolean getBoolean(String spName, String key, boolean defaultValue) {
        return getSharePreferences(spName).getBoolean(key, defaultValue);
    }

    public static Set<String> getStringSet(String spName, String key, Set<String> defaultValues) {
        return getSharePreferences(spName).getStringSet(key, defaultValues);
    }

    public static void clearData(String spName) {
        SharedPreferences.Editor editor = getSpEditor(spName);
        editor.clear();
        editor.apply();
    }

    /**
     * With no keys, an empty edit is still applied.
     */
    public static void removeData(String spName, String... key) {
        SharedPreferences.Editor editor = getSpEditor(spName);
        for (String k : key) {
            editor.remove(k);
        }
        editor.apply();
    }

    public static void putDataMap(String spName, Map<String, Object> map) {
        // An empty file name, or a null or empty map, is ignored without writing anything.
        if (TextUtils.isEmpty(spName) || map == null || map.size() <= 0) {
            return;
        }

        SharedPreferences.Editor editor = getSpEditor(spName);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            putDataToEditor(editor, entry.getKey(), entry.getValue());
        }

        editor.apply();
    }

    public static void putDataArr(String spName, Object... keyAndValueArr) {
        if (TextUtils.isEmpty(spName) || keyAndValueArr == null || keyAndValueArr.length <= 0) {
            return;
        }

        // Keys sit at even indexes and values at odd ones. A length of 3 gives 3 & 1 = 1 and
        // throws before any editor is opened.
        if ((keyAndValueArr.length & 0x1) != 0) {
            throw new SharedPreferencesException("keyAndValueArr length has to be even number!!!");
        }

        SharedPreferences.Editor editor = getSpEditor(spName);
        for (int i = 0; i < keyAndValueArr.length; i += 2) {
            if (!(keyAndValueArr[i] instanceof String)) {
                // Throwing here skips apply, so pairs already put on the editor during this call
                // are discarded.
                throw new SharedPreferencesException("key has to be String!!!");
            }
            putDataToEditor(editor, (String) keyAndValueArr[i], keyAndValueArr[i + 1]);
        }

        editor.apply();
    }

    public static void putData(String spName, String key, Object value) {
        // An empty file name or key is ignored without writing anything.
        if (TextUtils.isEmpty(spName) || TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences.Editor editor = getSpEditor(spName);
        putDataToEditor(editor, key, value);
        editor.apply();
    }

    private static void putDataToEditor(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Integer) {
            // Integers are widened to long so that getLong and getInt can read them. putData(name,
            // key, 0) stores 0L.
            editor.putLong(key, (int) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (float) value);
        } else if (value instanceof Set) {
            //noinspection unchecked
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Other types, such as Double, are logged and skipped, while the other entries in the
            // same batch are still applied.
            AccountLog.w(TAG, "putDataToEditor>>>illegality data type: key=" + key + "   dataType=" + value.getClass().getSimpleName());
        }
    }

    private static SharedPreferences.Editor getSpEditor(String spName) {
        return getSharePreferences(spName).edit();
    }

    private static SharedPreferences getSharePreferences(String spName) {
        return XiaomiAccountApp.getApp().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }


    /**
     * An unchecked exception for malformed putDataArr input, so callers do not have to declare it.
     */
    public static class SharedPreferencesException extends RuntimeException {

        public SharedPreferencesException(String msg) {
            super(msg);
        }
    }

}
