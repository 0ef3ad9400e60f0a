/*
 * Exposes build flags and system properties as static fields and methods, forwarding to
 * miui.os.Build and SystemProperties.
 */
package account.cloud;

import android.os.SystemProperties;

import miui.os.Build;

public abstract class BuildInfo {
    /**
     * These flags are copied once, when the class is initialized.
     */
    public static final boolean isTablet = Build.IS_TABLET;

    public static final boolean isInternationalBuild = Build.IS_INTERNATIONAL_BUILD;

    public static final boolean isPrivateBuild = Build.IS_PRIVATE_BUILD;

    public static final boolean isStableVersion = Build.IS_STABLE_VERSION;

    public static final boolean isAlphaBuild = Build.IS_ALPHA_BUILD;

    public static final boolean isDevelopmentVersion = Build.IS_DEVELOPMENT_VERSION;
    public static final boolean isDebuggableBuild = Build.IS_DEBUGGABLE;

    public static final String getMiOsVersionName() {
        // SystemProperties.get returns an empty string when the property is not set.
        return SystemProperties.get("ro.mi.os.version.name");
    }

    public static final String getMiuiUiVersionName() {
        return SystemProperties.get("ro.miui.ui.version.name");
    }

    public static final int getMiuiUiVersionCode() {
        // Throws NumberFormatException if the property value is not an integer, including when it
        // is unset.
        return Integer.parseInt(SystemProperties.get("ro.miui.ui.version.code"));
    }

    public static final String getRegion() {
        return Build.getRegion();
    }

    public static final boolean isEnabled() {
        // Returns true unconditionally.
        return true;
    }

    public static boolean isPrivateWaterMarker(){
        return Build.IS_PRIVATE_WATER_MARKER;
    }

    public static boolean checkRegion(String region) {
        return Build.checkRegion(region);
    }
}
