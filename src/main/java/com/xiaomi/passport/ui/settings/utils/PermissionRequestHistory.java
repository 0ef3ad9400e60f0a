package com.xiaomi.passport.ui.settings.utils;

import android.content.Context;

/** Remembers which runtime permissions the app has already asked the user for. */
public abstract class PermissionRequestHistory {
    private static final String PREFS = "permission_request_history";

    public static void setPermissionRequested(Context context, String permission) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(permission, true).apply();
    }
}
