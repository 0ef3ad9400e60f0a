/*
 * Stand-in for the maker's system API miui.telephony.CloudTelephonyManager (not served): SIM and
 * device-id queries for the cloud services, over the TelephonyManager stand-in.
 */
package miui.telephony;

import android.content.Context;
import android.os.Looper;
import android.telephony.SubscriptionInfo;

import miui.telephony.exception.IllegalDeviceException;

public class CloudTelephonyManager {
    public static int getMultiSimCount() {
        return TelephonyManager.getDefault().getPhoneCount();
    }

    public static int getAvailableSimCount() {
        return getMultiSimCount();
    }

    public static boolean isSimInserted(Context context, int slotId) {
        try {
            android.telephony.SubscriptionManager manager =
                    context.getSystemService(android.telephony.SubscriptionManager.class);
            SubscriptionInfo info = manager.getActiveSubscriptionInfoForSimSlotIndex(slotId);
            return info != null;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** The SIM's id: its subscriber id (IMSI), null when withheld. */
    public static String getSimId(Context context, int slotId) {
        return TelephonyManager.getDefault().getSubscriberIdForSlot(slotId);
    }

    /**
     * The device id, waiting for it up to timeoutMs. Not on the main thread (IllegalStateException);
     * a device without an id throws IllegalDeviceException.
     */
    public static String blockingGetDeviceId(Context context, long timeoutMs) throws IllegalDeviceException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("blockingGetDeviceId must not run on the main thread");
        }
        String id = getDeviceIdQuietly(context);
        if (id == null || id.isEmpty()) {
            throw new IllegalDeviceException("no device id");
        }
        return id;
    }

    public static String getDeviceIdQuietly(Context context) {
        return TelephonyManager.getDefault().getMiuiDeviceId();
    }
}
