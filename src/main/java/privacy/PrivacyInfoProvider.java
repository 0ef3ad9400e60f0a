package privacy;

import android.content.Context;
import android.telephony.TelephonyManager;

import account.deviceinfo.DeviceInfoUtils;
import common.Logger;
import identifier.IdentifierManager;
import identifier.IdentifierType;

/**
 * Reads a privacy-sensitive device id. Null where the device does not give it (or the app may not
 * read it).
 */
public class PrivacyInfoProvider {
    private static final String TAG = "PrivacyInfoProvider";

    public static String getInfo(Context context, PrivacyInfoType type) {
        try {
            switch (type) {
                case ANDROID_ID:
                    return DeviceInfoUtils.getAndroidId(context);
                case OAID:
                    return IdentifierManager.getIdentifier(context, IdentifierType.OAID);
                default:
                    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    return telephony == null ? null : telephony.getImei();
            }
        } catch (SecurityException e) {
            Logger.warn(TAG, "no permission for " + type, e);
            return null;
        }
    }
}
