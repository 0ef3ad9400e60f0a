package telephony.sim;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * GET only imsi of the matching sub id of sim card.
 */
public abstract class SubscriberIdUtil {
    /**
     * Returns the subscriber id (IMSI) of the SIM card with the given subscription id.
     */
    public static String getImsi(Context context, int subId) {
        // The manager is scoped to the given subscription, so the IMSI comes from that card.
        // getSubscriberId may return null.
        String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .createForSubscriptionId(subId).getSubscriberId();

        return imsi;
    }

}
