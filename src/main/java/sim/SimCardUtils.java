package sim;

import android.content.Context;
import android.telephony.TelephonyManager;

import account.cloud.SimStateHelper;
import com.xiaomi.account.XiaomiAccountApp;

/**
 * SIM card facts of this device.
 */
public class SimCardUtils {
    /** How many of the device's SIM slots hold a ready card. */
    public static int getSimCount() {
        Context context = XiaomiAccountApp.getApp();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int slots = telephony == null ? 1 : telephony.getPhoneCount();
        int count = 0;
        for (int slot = 0; slot < slots; slot++) {
            if (SimStateHelper.isSimReady(context, slot)) {
                count++;
            }
        }
        return count;
    }
}
