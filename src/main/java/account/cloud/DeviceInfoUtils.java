/*
 * Builds a Bundle of device identifiers, chosen by bit flags in requireSource.
 */
package account.cloud;

import android.content.Context;
import android.os.Bundle;

import account.deviceid.AccountDeviceIdManager;

public abstract class DeviceInfoUtils {
    /**
     * Bit 1 adds the hashed device id and the code of its source, and bit 2 adds the android_id
     * setting; e.g. requireSource 3 adds all three entries, while 0 returns an empty Bundle.
     */
    public static Bundle buildDeviceInfoBundle(Context context, int requireSource) {
        Bundle bundle = new Bundle();
        if ((requireSource & 1) != 0) {
            bundle.putString("hashed_device_id", AccountDeviceIdManager.getInstance().getDeviceId());
            bundle.putInt("system_account_get_device_id_status",
                    AccountDeviceIdManager.getInstance().getDeviceIdSource().code);
        }
        if ((requireSource & 2) != 0) {
            bundle.putString("android_id", getAndroidId(context));
        }
        return bundle;
    }

    private static String getAndroidId(Context context) {
        // A null context gives a null android_id entry instead of an exception.
        if (context == null) {
            return null;
        }

        return SettingsUtils.getSecureString(context, "android_id", null);
    }
}
