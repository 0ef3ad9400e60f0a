package account.deviceinfo;

import android.content.Context;
import android.provider.Settings;

/**
 * The device ids that the device id manager can choose from.
 */
public abstract class DeviceInfoUtils {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Whether an advertising id (OAID) can be had. No OAID provider is part of this build, so the
     * device id manager goes on to the other ids.
     */
    public static boolean isOaidSupported() {
        return false;
    }

    public static String getOaid(Context context) {
        return null;
    }
}
