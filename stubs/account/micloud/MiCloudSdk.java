/*
 * Stand-in for the system SDK account.micloud.MiCloudSdk (a system service's SDK, not rebuilt).
 * Its SIM members answer from the SIMs the host has (the platform's SubscriptionManager and
 * TelephonyManager): getDefaultState the number of SIM slots, getSyncState the number of active
 * SIMs, isEnabled whether a slot holds an active SIM, getUserInfo that SIM's id (its ICC id).
 * There is no cloud user here, so getUserAlias gives none.
 */
package account.micloud;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;

public class MiCloudSdk {
    public static final int STATE_NOT_SYNCED = 0;

    public static int getSyncState() {
        SubscriptionManager subscriptions = subscriptions(ActivityThread.currentApplication());
        try {
            List<SubscriptionInfo> active = subscriptions == null ? null : subscriptions.getActiveSubscriptionInfoList();
            return active == null ? STATE_NOT_SYNCED : active.size();
        } catch (SecurityException e) {
            return STATE_NOT_SYNCED;
        }
    }

    public static int getDefaultState() {
        Context context = ActivityThread.currentApplication();
        TelephonyManager telephony = context == null ? null : context.getSystemService(TelephonyManager.class);
        return telephony == null ? STATE_NOT_SYNCED : telephony.getPhoneCount();
    }

    public static String getUserInfo(Context context, int state) {
        SubscriptionInfo info = slot(context, state);
        return info == null ? null : info.getIccId();
    }

    public static String getUserAlias(Context context, int syncState) {
        return null;
    }

    public static boolean isEnabled(Context context, int state) {
        return slot(context, state) != null;
    }

    private static SubscriptionManager subscriptions(Context context) {
        return context == null ? null : context.getSystemService(SubscriptionManager.class);
    }

    private static SubscriptionInfo slot(Context context, int slot) {
        SubscriptionManager subscriptions = subscriptions(context);
        try {
            return subscriptions == null ? null : subscriptions.getActiveSubscriptionInfoForSimSlotIndex(slot);
        } catch (SecurityException e) {
            return null;
        }
    }
}
