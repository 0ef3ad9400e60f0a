package telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

public abstract class SimOperatorUtil {
    /**
     * Get the network operator name per {@link TelephonyManager#getNetworkOperatorName()}.
     *
     * @param context Context of app
     * @param subId   Subscription ID
     * @return network operator name of the subscription.
     */
    public static String getOperatorName(Context context, int subId) {
        // Scopes the TelephonyManager to the given subscription, so the name read belongs to that
        // SIM rather than the default one.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .createForSubscriptionId(subId).getNetworkOperatorName();
    }
}
