/*
 * Stand-in for the maker's system API miui.cloud.finddevice.FindDeviceStatusManagerProvider (not
 * served): the last known find-device state, as kept by the FindDeviceStatusManager stand-in.
 */
package miui.cloud.finddevice;

import android.content.Context;

public class FindDeviceStatusManagerProvider {
    public static boolean isOpen(Context context) {
        return FindDeviceStatusManager.prefs(context).getBoolean(FindDeviceStatusManager.KEY_OPEN, false);
    }

    public static boolean isLastStatusOpen(Context context) {
        return isOpen(context);
    }

    public static boolean isLastStatusDebtLock(Context context) {
        return FindDeviceStatusManager.prefs(context).getBoolean(FindDeviceStatusManager.KEY_DEBT_LOCKED, false);
    }
}
