/*
 * Stand-in for the maker's telephony SDK class com.xiaomi.telephony.CloudTelephonyManager (not
 * served): the same SIM and device-id queries as the system API miui.telephony.CloudTelephonyManager,
 * whose stand-in does the work.
 */
package com.xiaomi.telephony;

import android.content.Context;

public class CloudTelephonyManager {
    public static int getMultiSimCount() {
        return miui.telephony.CloudTelephonyManager.getMultiSimCount();
    }

    public static int getAvailableSimCount() {
        return miui.telephony.CloudTelephonyManager.getAvailableSimCount();
    }

    public static boolean isSimInserted(Context context, int slotId) {
        return miui.telephony.CloudTelephonyManager.isSimInserted(context, slotId);
    }

    public static String getSimId(Context context, int slotId) {
        return miui.telephony.CloudTelephonyManager.getSimId(context, slotId);
    }

    public static String getSimOperatorName(Context context, int slotId) {
        return miui.telephony.TelephonyManager.getDefault().getSimOperatorNameForSlot(slotId);
    }

    public static String blockingGetDeviceId(Context context, long timeoutMs) throws IllegalDeviceException {
        try {
            return miui.telephony.CloudTelephonyManager.blockingGetDeviceId(context, timeoutMs);
        } catch (miui.telephony.exception.IllegalDeviceException e) {
            throw new IllegalDeviceException(e.getMessage());
        }
    }

    public static String getDeviceIdQuietly(Context context) {
        return miui.telephony.CloudTelephonyManager.getDeviceIdQuietly(context);
    }
}
