/*
 * Copies the platform's build flags into static constants at class load and wraps region and
 * version lookups. The class has no instances. Every value comes from miui Build, PackageHelper or
 * a system property.
 */
package com.xiaomi.account.utils;

import android.os.SystemProperties;

import miui.os.Build;

import miuix.core.util.PackageHelper;

public class MiuiBuild {
    /**
     * Read once when MiuiBuild is initialised. Later changes to the source values are not
     * reflected here.
     */
    public static final boolean IS_TABLET = Build.IS_TABLET;
    public static final boolean IS_INTERNATIONAL_BUILD = Build.IS_INTERNATIONAL_BUILD;
    public static final boolean IS_PRIVATE_BUILD = Build.IS_PRIVATE_BUILD;
    public static final boolean IS_STABLE_VERSION = Build.IS_STABLE_VERSION;
    public static final boolean IS_ALPHA_BUILD = Build.IS_ALPHA_BUILD;
    public static final boolean IS_DEVELOPMENT_VERSION = Build.IS_DEVELOPMENT_VERSION;
    public static final boolean IS_DEBUGGABLE = Build.IS_DEBUGGABLE;
    public static final boolean IS_MITHREE = Build.IS_MITHREE;

    private MiuiBuild() {
    }

    public static final boolean isMiuiSystem() {
        return PackageHelper.isMiuiSystem();
    }

    public static final String getRegion() {
        return Build.getRegion();
    }

    public static final String getMiuiVersion() {
        // Reads the version name straight from the ro.miui.ui.version.name system property on each
        // call.
        return SystemProperties.get("ro.miui.ui.version.name");
    }

    /**
     * Delegates to Build.checkRegion with the given region string.
     */
    public static boolean isRegion(String region) {
        return Build.checkRegion(region);
    }
}
