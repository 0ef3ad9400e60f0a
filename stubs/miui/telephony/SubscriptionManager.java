/*
 * Stand-in for the maker's system API miui.telephony.SubscriptionManager (not served).
 */
package miui.telephony;

public class SubscriptionManager {
    public static final int INVALID_SUBSCRIPTION_ID = android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID;
}
