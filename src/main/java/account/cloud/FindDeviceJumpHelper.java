/*
 * Picks an intent that opens the device-finding screen by trying three candidates in a fixed order
 * and taking the first that resolves to an exported activity. The chosen intent is kept in a
 * static cache, and callers only ever get copies, so changes to a returned intent never reach
 * later calls. isFindDeviceAvailable builds on getFindDeviceIntent and caches its own yes/no
 * answer separately.
 */
package account.cloud;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.xiaomi.account.XiaomiAccountApp;

import common.Logger;

public abstract class FindDeviceJumpHelper {
    /**
     * Null means not yet computed; once set, even to false, it is not recomputed for the life of
     * the process.
     */
    private static Boolean cachedAvailable = null;
    /**
     * Holds the first candidate that resolved; a null result is not cached, so a failed lookup
     * runs again on the next call.
     */
    private static Intent cachedIntent = null;

    public static Intent getFindDeviceIntent() {
        if (cachedIntent != null) {
            // Returning a copy keeps a caller's extras or flags out of the cached template.
            return new Intent(cachedIntent);
        }
        //先尝试shareLocationIntent
        Intent shareLocationIntent = new Intent("com.xiaomi.action.SHARE_LOCATION_ENTRANCE");
        shareLocationIntent.setPackage("com.miui.cloudservice");
        if (canResolveExportedActivity(shareLocationIntent)) {
            Logger.info("FindDeviceJumpHelper", "getFindDeviceIntent>>>action2");
            cachedIntent = shareLocationIntent;
            return new Intent(shareLocationIntent);
        }
        //再尝试settingsSearchIntent
        Intent settingsSearchIntent = new Intent("com.miui.cloudservice.settings_search_proxy");
        settingsSearchIntent.putExtra("proxied_type", "find_device");
        if (canResolveExportedActivity(settingsSearchIntent)) {
            Logger.info("FindDeviceJumpHelper", "getFindDeviceIntent>>>action1");
            cachedIntent = settingsSearchIntent;
            return new Intent(settingsSearchIntent);
        }
        //再尝试statusActivityIntent
        Intent statusActivityIntent = new Intent();
        statusActivityIntent.setClassName("com.miui.cloudservice", "com.miui.cloudservice.ui.MiCloudFindDeviceStatusActivity");
        statusActivityIntent.setPackage("com.miui.cloudservice");
        if (canResolveExportedActivity(statusActivityIntent)) {
            Logger.info("FindDeviceJumpHelper", "getFindDeviceIntent>>>pkg cls");
            cachedIntent = statusActivityIntent;
            return new Intent(statusActivityIntent);
        }

        Logger.info("FindDeviceJumpHelper", "getFindDeviceIntent>>>null");
        return null;
    }

    private static boolean canResolveExportedActivity(Intent intent) {
        PackageManager pm = XiaomiAccountApp.getApp().getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
        // Requires the activity to be exported, since a non-exported activity cannot be started
        // from another app even when it resolves.
        return resolveInfo != null && resolveInfo.activityInfo != null && resolveInfo.activityInfo.exported;
    }

    public static boolean isFindDeviceAvailable() {
        if (cachedAvailable != null) {
            return cachedAvailable;
        }
        return cachedAvailable = getFindDeviceIntent() != null;
    }
}
