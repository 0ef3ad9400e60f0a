package account.cloud;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.xiaomi.account.XiaomiAccountApp;

import common.Logger;

public abstract class FindDeviceJumpHelper {
    private static Boolean cachedAvailable = null;
    private static Intent cachedIntent = null;

    /**
     * Tries three targets in order and keeps the first that resolves to an exported activity. A
     * null result is not cached, so the lookup runs again on the next call.
     */
    public static Intent getFindDeviceIntent() {
        if (cachedIntent != null) {
            // Hands out a copy so a caller changing it does not alter the cached intent.
            return new Intent(cachedIntent);
        }
        //先尝试intent2
        Intent intent2 = new Intent("com.xiaomi.action.SHARE_LOCATION_ENTRANCE");
        intent2.setPackage("com.miui.cloudservice");
        if (canResolveExportedActivity(intent2)) {
            Logger.info("FindDeviceJumpHelper", "getFindDeviceIntent>>>action2");
            cachedIntent = intent2;
            return new Intent(intent2);
        }
        //再尝试intent1
        Intent intent1 = new Intent("com.miui.cloudservice.settings_search_proxy");
        intent1.putExtra("proxied_type", "find_device");
        if (canResolveExportedActivity(intent1)) {
            Logger.info("FindDeviceJumpHelper", "getFindDeviceIntent>>>action1");
            cachedIntent = intent1;
            return new Intent(intent1);
        }
        //再尝试intent3
        Intent intent3 = new Intent();
        intent3.setClassName("com.miui.cloudservice", "com.miui.cloudservice.ui.MiCloudFindDeviceStatusActivity");
        intent3.setPackage("com.miui.cloudservice");
        if (canResolveExportedActivity(intent3)) {
            Logger.info("FindDeviceJumpHelper", "getFindDeviceIntent>>>pkg cls");
            cachedIntent = intent3;
            return new Intent(intent3);
        }

        Logger.info("FindDeviceJumpHelper", "getFindDeviceIntent>>>null");
        return null;
    }

    /**
     * An activity that resolves but is not exported counts as unavailable.
     */
    private static boolean canResolveExportedActivity(Intent intent1) {
        PackageManager pm = XiaomiAccountApp.getApp().getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(intent1, 0);
        return resolveInfo != null && resolveInfo.activityInfo != null && resolveInfo.activityInfo.exported;
    }

    /**
     * Caches both true and false for the life of the process.
     */
    public static boolean isFindDeviceAvailable() {
        if (cachedAvailable != null) {
            return cachedAvailable;
        }
        return cachedAvailable = getFindDeviceIntent() != null;
    }
}
