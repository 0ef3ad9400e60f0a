/*
 * Stand-in for the maker's verification SDK class com.xiaomi.verificationsdk.internal.RootChecker
 * (not served): a device is taken as rooted when its build is signed with test keys or an su
 * binary is in one of the usual places.
 */
package com.xiaomi.verificationsdk.internal;

import android.os.Build;

import java.io.File;

public class RootChecker {
    private static final String[] SU_PATHS = {
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/su",
        "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"
    };

    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
