/*
 * Reports whether the device declares the telephony feature, as listed by the package manager.
 */
package account.cloud;

import android.content.Context;

public abstract class TelephonyChecker {
    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.telephony");
    }
}
