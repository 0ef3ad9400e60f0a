/*
 * Matches the device's name against regular expressions, using the market-name property when it is
 * set and otherwise Build.MODEL.
 */
package account.cloud;

import android.os.Build;
import android.text.TextUtils;

public abstract class DeviceModelUtils {
    /**
     * Read once at class load; a null or empty property makes every lookup fall back to
     * Build.MODEL.
     */
    public static final String marketName = SystemPropertiesUtils.getProperty("ro.product.marketname", null);

    public static boolean matchesDeviceModel(String model) {
        if (TextUtils.isEmpty(model)) {
            return false;
        }

        String deviceModel = getDeviceName();
        // The argument is a regex that must match the whole name, e.g. "Phone [0-9]+" matches
        // "Phone 12" but not "Phone 12 Pro".
        return deviceModel.matches(model);
    }

    public static boolean isRedmiDevice() {
        return isRedmiModel(getDeviceName());
    }

    public static boolean isRedmiModel(String model) {
        // matches numbered Redmi models only, ignoring names with an X after the number
        return model.matches("(?i)^Redmi[\\s]*[0-9]+[^X]*$");
    }

    private static String getDeviceName() {
        return !TextUtils.isEmpty(marketName) ? marketName : Build.MODEL;
    }
}
