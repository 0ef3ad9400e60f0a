/*
 * Returns the customized-region system property, passing an empty string as the default.
 */
package account.cloud;

public abstract class RegionUtils {
    public static String getCustomizedRegion() {
        return SystemPropertiesUtils.getProperty("ro.miui.customized.region", "");
    }
}
