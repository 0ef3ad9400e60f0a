/*
 * Checks for, and creates, a launcher shortcut that opens AccountSettingsActivity with the extra
 * shortcut=1. From API 26 the check scans ShortcutManager's pinned shortcuts for the id, and
 * creation asks ShortcutManagerCompat to pin one. Below that, the check queries the MIUI launcher
 * favorites provider for a row with a matching intent, and creation sends the INSTALL_SHORTCUT
 * broadcast. createIntent builds the same intent for both the older query and the broadcast, so
 * the query finds only shortcuts created from that exact intent.
 */
package com.xiaomi.account.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.os.BuildCompat;

import com.xiaomi.account.R;
import com.xiaomi.account.ui.AccountSettingsActivity;

import java.util.List;

import miui.cloud.common.IOUtil;
import miui.cloud.common.XLogger;

public class ShortcutUtils {

    private static final String TAG = "ShortcutUtil";

    /**
     * Used by the no-argument overloads. Creation and lookup must use the same id for the check to
     * find the shortcut.
     */
    private static final String APP_SHORTCUT_ID = "xiaomi_account_shortcut_Id";

    public static boolean hasShortcutInLauncher(Context context) {
        return hasShortcutInLauncher(context, APP_SHORTCUT_ID);
    }

    public static boolean hasShortcutInLauncher(Context context, String shortcutId) {
        // API level 26 and above use ShortcutManager here; lower levels go through the MIUI
        // launcher query.
        if (Build.VERSION.SDK_INT >= 26) {
            return hasShortcutInLauncherForAtLeastO(context, shortcutId);
        } else {
            // At these levels shortcutId is not used, and the lookup matches by intent instead.
            return hasShortcutInLauncherForLessThanO(context);
        }
    }

    @RequiresApi(26)
    private static boolean hasShortcutInLauncherForAtLeastO(Context context, String shortcutId) {
        boolean shortcutIdExists = false;
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        // getPinnedShortcuts returns only this app's pinned shortcuts, and the loop stops at the
        // first one whose id matches.
        List<ShortcutInfo> shortcutInfoList = shortcutManager.getPinnedShortcuts();
        if (!shortcutInfoList.isEmpty()) {
            int shortcutInfoListSize = shortcutInfoList.size();
            for (int i = 0; i < shortcutInfoListSize; i++) {
                ShortcutInfo shortcutInfo = shortcutInfoList.get(i);
                if (TextUtils.equals(shortcutInfo.getId(), shortcutId)) {
                    shortcutIdExists = true;
                    break;
                }
            }
        }
        return shortcutIdExists;
    }

    /**
     * Checks the MIUI launcher favorites for the shortcut intent
     *
     * @param context context
     * @return true if the shortcut exists, otherwise false
     */
    public static boolean hasShortcutInLauncherForLessThanO(Context context) {
        boolean hasShortcut = false;
        Cursor mCursor = null;
        Uri baseUri = Uri.parse("content://com.miui.home.launcher.settings/favorites");
        try {
            Intent intent = createIntent(context);
            // toUri(0) turns action, category, component and extras into one string. It must equal
            // the stored intent column exactly, so changing createIntent stops older shortcuts
            // from matching.
            String uri = intent.toUri(0);
            mCursor = context.getContentResolver().query(baseUri,
                    new String[]{"_id"},
                    " intent = ? ",
                    new String[]{uri}, null);
            // A null cursor or one with no rows leaves the result false.
            if (mCursor != null && mCursor.getCount() > 0) {
                hasShortcut = true;
            }
        } finally {
            // The cursor is closed even when the query throws. The exception itself still reaches
            // the caller.
            IOUtil.closeQuietly(mCursor);
        }
        return hasShortcut;
    }

    public static void createShortcut(Context context) {
        // On MIUI, the name given below API 26 is the resource reference package:string/app_name
        // rather than the resolved text.
        createShortcut(context, APP_SHORTCUT_ID, R.drawable.icon, R.string.app_name, String.format("%s:string/app_name", context.getPackageName()), getComponentName(context), createIntent(context));
    }

    public static void createShortcut(Context context, String shortcutIdString, @DrawableRes int resourceId,
                                      @StringRes int labelResourceId, String app_name, ComponentName componentName, Intent intent) {
        Log.i(TAG, "create shortcut");
        try {
            // As in hasShortcutInLauncher, API 26 takes the pinning path here.
            if (BuildCompat.isAtLeastO()) {
                createShortcutForAtLeastO(context, shortcutIdString, resourceId, labelResourceId, componentName, intent);
            } else {
                createShortcutForLessThanO(context, resourceId, labelResourceId, app_name, intent);
            }
        } catch (IllegalStateException e) {
            XLogger.error(TAG, "failed to create shortcut for %s, probably app is not foreground", e);
        }
    }

    private static void createShortcutForLessThanO(Context context, @DrawableRes int resourceId, @StringRes int labelResourceId, String app_name, Intent intent) {
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Asks the launcher not to add a second copy of the same shortcut.
        shortcutIntent.putExtra("duplicate", false);
        if (MiuiBuild.isMiuiSystem()) {
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, app_name);
        } else {
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(labelResourceId));
        }
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, resourceId);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcutIntent);
    }

    @NonNull
    private static Intent createIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // This extra is part of the URI compared in hasShortcutInLauncherForLessThanO.
        intent.putExtra("shortcut", "1");
        intent.setClass(context, AccountSettingsActivity.class);
        return intent;
    }

    private static ComponentName getComponentName(Context context) {
        return new ComponentName(context, AccountSettingsActivity.class);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createShortcutForAtLeastO(Context context, String shortcutIdString, int resourceId, int labelResourceId, ComponentName componentName, Intent intent) {
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, shortcutIdString);
        builder.setIcon(IconCompat.createWithResource(context, resourceId));
        builder.setShortLabel(context.getString(labelResourceId));
        builder.setActivity(componentName);
        builder.setIntent(intent);

        boolean result;
        // When pinning is not supported, nothing is created and the caller gets no signal beyond
        // the log.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // With a null callback the app is not told when the user confirms. The result only
            // says whether the request reached the launcher.
            result = ShortcutManagerCompat.requestPinShortcut(context, builder.build(), null);
            Log.i(TAG, "request pin shortcut result :" + result);
        } else {
            Log.w(TAG, "request pin shortcut not supported");
        }
    }

}
