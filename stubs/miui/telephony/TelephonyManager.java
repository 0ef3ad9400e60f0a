/*
 * Stand-in for the maker's system API miui.telephony.TelephonyManager (not served): per-slot and
 * per-subscription SIM and device facts, read from the platform TelephonyManager and
 * SubscriptionManager of the running application. A fact the platform withholds (no permission,
 * no SIM) is null.
 */
package miui.telephony;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.telephony.SubscriptionInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"MissingPermission", "HardwareIds"})
public class TelephonyManager {
    private static TelephonyManager sDefault;
    private final Context mContext;

    private TelephonyManager(Context context) {
        mContext = context;
    }

    public static synchronized TelephonyManager getDefault() {
        if (sDefault == null) {
            sDefault = new TelephonyManager(currentApplication());
        }
        return sDefault;
    }

    static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    private android.telephony.TelephonyManager platform() {
        return mContext.getSystemService(android.telephony.TelephonyManager.class);
    }

    private android.telephony.TelephonyManager forSubscription(int subId) {
        return platform().createForSubscriptionId(subId);
    }

    private int subIdForSlot(int slotId) {
        try {
            android.telephony.SubscriptionManager manager =
                    mContext.getSystemService(android.telephony.SubscriptionManager.class);
            SubscriptionInfo info = manager.getActiveSubscriptionInfoForSimSlotIndex(slotId);
            return info == null ? android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID
                    : info.getSubscriptionId();
        } catch (SecurityException e) {
            return android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        }
    }

    public int getPhoneCount() {
        return platform().getActiveModemCount();
    }

    public int getPhoneTypeForSubscription(int subId) {
        return forSubscription(subId).getPhoneType();
    }

    public int getPhoneTypeForSlot(int slotId) {
        return getPhoneTypeForSubscription(subIdForSlot(slotId));
    }

    public String getSimSerialNumberForSubscription(int subId) {
        try {
            return forSubscription(subId).getSimSerialNumber();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getSimSerialNumberForSlot(int slotId) {
        int subId = subIdForSlot(slotId);
        return subId == android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID ? null
                : getSimSerialNumberForSubscription(subId);
    }

    public String getSubscriberIdForSubscription(int subId) {
        try {
            return forSubscription(subId).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getSubscriberIdForSlot(int slotId) {
        int subId = subIdForSlot(slotId);
        return subId == android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID ? null
                : getSubscriberIdForSubscription(subId);
    }

    public String getLine1NumberForSlot(int slotId) {
        int subId = subIdForSlot(slotId);
        if (subId == android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return null;
        }
        try {
            return forSubscription(subId).getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getSimOperatorForSlot(int slotId) {
        int subId = subIdForSlot(slotId);
        return subId == android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID ? null
                : forSubscription(subId).getSimOperator();
    }

    public String getSimOperatorNameForSlot(int slotId) {
        int subId = subIdForSlot(slotId);
        return subId == android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID ? null
                : forSubscription(subId).getSimOperatorName();
    }

    /** The IMEI (or MEID) of each slot that has one. */
    public List<String> getDeviceIdList() {
        List<String> ids = new ArrayList<>();
        for (int slot = 0; slot < getPhoneCount(); slot++) {
            String id = deviceIdForSlot(slot);
            if (id != null && !id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    private String deviceIdForSlot(int slot) {
        try {
            String imei = platform().getImei(slot);
            return imei != null ? imei : platform().getMeid(slot);
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The device id: the first slot's IMEI or MEID, null when withheld. */
    public String getMiuiDeviceId() {
        List<String> ids = getDeviceIdList();
        return ids.isEmpty() ? null : ids.get(0);
    }

    /** The smallest of the device's ids, so the value does not depend on slot order. */
    public String getSmallDeviceId() {
        String smallest = null;
        for (String id : getDeviceIdList()) {
            if (smallest == null || id.compareTo(smallest) < 0) {
                smallest = id;
            }
        }
        return smallest;
    }
}
