/*
 * Stand-in for the cloud sync service's SDK account.micloud.MiCloudSdk (a system cloud service,
 * not rebuilt). There is no cloud service on this machine: nothing is synced, and sync is off. The
 * user info of a SIM slot is the id (ICCID) of the SIM in it, as the platform's subscriptions give
 * it; null when the slot is empty or the id is withheld.
 */
package account.micloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

public class MiCloudSdk {
    public static final int STATE_NOT_SYNCED = 0;

    public static int getSyncState() {
        return STATE_NOT_SYNCED;
    }

    public static int getDefaultState() {
        return STATE_NOT_SYNCED;
    }

    @SuppressLint("MissingPermission")
    public static String getUserInfo(Context context, int slot) {
        try {
            SubscriptionInfo info = context.getSystemService(SubscriptionManager.class)
                    .getActiveSubscriptionInfoForSimSlotIndex(slot);
            return info == null ? null : info.getIccId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getUserAlias(Context context, int syncState) {
        return null;
    }

    public static boolean isEnabled(Context context, int state) {
        return false;
    }
}
