package account.cloud;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The state of the SIM in a slot.
 */
public abstract class SimStateHelper {

    public static boolean isSimReady(Context context, int slotIndex) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState(slotIndex) == TelephonyManager.SIM_STATE_READY;
    }
}
