/*
 * Supplies fixed build values: the service package name, version code and name, and capability
 * flags of 0 that IntentFlagUtils ORs into its bind flags. It also checks whether the app counts
 * as a debug package.
 */
package com.xiaomi.continuity.netbus;

import android.content.Context;
import android.util.Log;

public abstract class BuildInfo {
    /**
     * This is read once at class load, and level 3 is Log.DEBUG, so changing the tag's log level
     * later has no effect here.
     */
    private static final boolean debugLogEnabled = Log.isLoggable("lyra.l1.demo", 3);

    public static String getServicePackageName() {
        return "com.xiaomi.mi_connect_service";
    }

    public static int getVersionCode(Context context) {
        return 5000136;
    }

    public static String getVersionName() {
        return "5.0.136.10.0625201";
    }

    /**
     * True only when debug logging was enabled at class load and the app's package is one of the
     * three listed names.
     */
    public static boolean isDebugPackage(Context context) {
        String packageName = context.getPackageName();
        return debugLogEnabled && (packageName.equals("com.xiaomi.continuity.sample") || packageName.equals("com.lyra.l1manual") || packageName.equals("com.lyra.l1automatic"));
    }

    public static int getCapabilityFlags() {
        return 0;
    }
}
