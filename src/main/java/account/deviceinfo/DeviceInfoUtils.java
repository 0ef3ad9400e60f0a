package account.deviceinfo;

import android.content.Context;
import android.provider.Settings;

import account.oaid.OaidHelper;
import account.oaid.OaidType;

/**
 * The device ids that the device id manager can choose from.
 */
public abstract class DeviceInfoUtils {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Whether the system's id manager offers an advertising id (OAID); where it does not, the
     * device id manager goes on to the other ids.
     */
    public static boolean isOaidSupported() {
        return OaidHelper.isSupported();
    }

    public static String getOaid(Context context) {
        return OaidHelper.getOaid(context, OaidType.OAID);
    }
}
