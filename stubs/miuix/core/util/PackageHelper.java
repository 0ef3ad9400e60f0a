/*
 * Stand-in for the maker's UI library class miuix.core.util.PackageHelper (not served).
 */
package miuix.core.util;

public class PackageHelper {
    /** Whether the system is the maker's: it then names its UI version in a system property. */
    public static boolean isMiuiSystem() {
        return !SystemProperties.get("ro.miui.ui.version.name", "").isEmpty();
    }
}
