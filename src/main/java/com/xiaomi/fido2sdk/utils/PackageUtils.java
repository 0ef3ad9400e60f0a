/*
 * Returns the installed version code of the named package through the PackageManager, or -1 after
 * logging when no package with that name is found.
 */
package com.xiaomi.fido2sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    private static final String TAG = "PackageUtils";

    public static int getAppVersionCode(Context context, String packageName) {
        PackageManager pManager = context.getPackageManager();
        try {
            PackageInfo pInfo = pManager.getPackageInfo(packageName, 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            FidoLogger.e(TAG, "getAppVersionCode>>>get info err:", e);
        }
        return -1;
    }
}
