/*
 * Returns the device name kept in the platform's extended system settings.
 */
package account.cloud;

import android.content.Context;
import android.provider.MiuiSettings;

public abstract class DeviceNameUtils {
    public static String getDeviceName(Context context) {
        return MiuiSettings.System.getDeviceName(context);
    }
}
