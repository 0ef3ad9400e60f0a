package com.xiaomi.phonenum.phone;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.xiaomi.phonenum.bean.Sim;

/**
 * PhoneUtil read through the platform's SubscriptionManager and TelephonyManager. Without the
 * phone-state permission the SIM slots read as empty.
 */
public class PhoneInfo implements PhoneUtil {
    private final Context context;

    public PhoneInfo(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PhoneInfo get(Context context) {
        return new PhoneInfo(context);
    }

    private TelephonyManager telephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private SubscriptionManager subscriptionManager() {
        return (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    }

    @Override
    public int getPhoneCount() {
        TelephonyManager manager = telephonyManager();
        return manager == null ? 0 : manager.getPhoneCount();
    }

    @Override
    public int getSubIdForSlotId(int slotId) {
        SubscriptionInfo info = activeSubscriptionForSlot(slotId);
        return info == null ? SubscriptionManager.INVALID_SUBSCRIPTION_ID : info.getSubscriptionId();
    }

    private SubscriptionInfo activeSubscriptionForSlot(int slotId) {
        SubscriptionManager manager = subscriptionManager();
        if (manager == null) {
            return null;
        }
        try {
            return manager.getActiveSubscriptionInfoForSimSlotIndex(slotId);
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public Sim getSimForSubId(int subId) {
        SubscriptionManager subscriptions = subscriptionManager();
        TelephonyManager telephony = telephonyManager();
        if (subscriptions == null || telephony == null) {
            return null;
        }
        try {
            SubscriptionInfo info = subscriptions.getActiveSubscriptionInfo(subId);
            if (info == null) {
                return null;
            }
            String mccmnc = telephony.createForSubscriptionId(subId).getSimOperator();
            return new Sim(info.getIccId(), mccmnc);
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public String getNetworkMccMncForSubId(int subId) {
        TelephonyManager manager = telephonyManager();
        return manager == null ? null : manager.createForSubscriptionId(subId).getNetworkOperator();
    }
}
