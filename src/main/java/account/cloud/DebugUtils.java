/*
 * Reports whether the calling app's own package was built with the debuggable flag.
 */
package account.cloud;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import common.Logger;

public abstract class DebugUtils {
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),0);
            // FLAG_DEBUGGABLE is tested on the ApplicationInfo of this app's own package name.
            debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            /*debuggable variable will remain false*/
            Logger.warn("Debuggable", "check debuggable error", e);
        }
        // Stays false when the package lookup fails.
        return debuggable;
    }
}
