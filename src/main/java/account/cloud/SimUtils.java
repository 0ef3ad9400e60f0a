/*
 * Returns the SIM operator name for the given slot from the extended telephony manager.
 */
package account.cloud;

import miui.telephony.TelephonyManager;

public abstract class SimUtils {
    public static String getSimOperatorName(int slot) {
        return TelephonyManager.getDefault().getSimOperatorNameForSlot(slot);
    }
}
