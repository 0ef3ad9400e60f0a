/*
 * Reads the SIM serial number for a single subscription through a TelephonyManager bound to that
 * subscription id.
 */
package app.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

public abstract class SimUtils {

    public static String getIccidForSubId(Context ctx, int simId) {
        // On Android getSimSerialNumber is permission-guarded, so callers can receive a
        // SecurityException.
        return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).createForSubscriptionId(simId).getSimSerialNumber();
    }
}
