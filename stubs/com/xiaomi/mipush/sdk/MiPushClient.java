/*
 * Stand-in for the maker's push SDK client com.xiaomi.mipush.sdk.MiPushClient (not served). The
 * push server is not rebuilt: registration is kept on this device (app id, aliases, user
 * accounts, enabled or not) and no registration id arrives from a server. Notifications are
 * cleared through the platform NotificationManager (a push notification's id is its notify id).
 */
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {
    private static final String PREFS = "mipush_client";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_ALIASES = "aliases";
    private static final String KEY_ACCOUNTS = "user_accounts";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        registerPush(context, appId, appKey, new PushConfiguration());
    }

    public static void registerPush(Context context, String appId, String appKey, PushConfiguration configuration) {
        prefs(context).edit().putString(KEY_APP_ID, appId).putBoolean(KEY_ENABLED, true).apply();
        Logger.log("registerPush " + appId + ": no push server here, no registration id will arrive");
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().clear().apply();
        Logger.log("unregisterPush");
    }

    /** Stops delivery; the registration and aliases stay. */
    public static void disablePush(Context context) {
        prefs(context).edit().putBoolean(KEY_ENABLED, false).apply();
    }

    public static boolean isPushEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    public static void setAlias(Context context, String alias, String category) {
        add(context, KEY_ALIASES, alias);
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        add(context, KEY_ACCOUNTS, userAccount);
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<>()));
    }

    public static List<String> getAllUserAccount(Context context) {
        return new ArrayList<>(prefs(context).getStringSet(KEY_ACCOUNTS, new HashSet<>()));
    }

    private static void add(Context context, String key, String value) {
        if (value == null) {
            return;
        }
        Set<String> values = new HashSet<>(prefs(context).getStringSet(key, new HashSet<>()));
        values.add(value);
        prefs(context).edit().putStringSet(key, values).apply();
    }

    /** Clears every push notification of the app. */
    public static void clearNotification(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    public static void clearNotification(Context context, int notifyId) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.cancel(notifyId);
        }
    }
}
