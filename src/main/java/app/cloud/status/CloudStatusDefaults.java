/*
 * Supplies built-in entries for status codes 1 to 5, used when no remote data is loaded. It also
 * maps codes 1 to 4 to localized strings from the application context. populateDefaults empties
 * the map it is given before filling it, so any earlier entries are dropped rather than merged.
 */
package app.cloud.status;

import android.content.Context;

import com.xiaomi.accountsdk.account.AccountSdkConfig;

import java.util.Map;

import account.cloud.DeviceModelUtils;
import messages.AuthMessages;

public abstract class CloudStatusDefaults {
    static void populateDefaults(Map statusMap) {
        statusMap.clear();
        // When this device-model check returns true, entries 3 and 4 get showModel false. Entries
        // 1, 2 and 5 always get true.
        boolean specialModel = DeviceModelUtils.isRedmiDevice();
        // Only entries 1 and 2 turn reminders on, both with interval 7, and with usage rates 1.0
        // and 0.9. Entries 3 to 5 have reminders off with rate 0.0.
        CloudStatus cs1 = new CloudStatus(1, getDescription(1), true, true, 1.0, true, true, 7);
        CloudStatus cs2 = new CloudStatus(2, getDescription(2), true, true, 0.9, true, true, 7);
        CloudStatus cs3 = new CloudStatus(3, getDescription(3), true, specialModel == false, 0.0, false, false, 0);
        CloudStatus cs4 = new CloudStatus(4, getDescription(4), true, specialModel == false, 0.0, false, false, 0);
        // Code 5 hits the default branch of getDescription, so its description is an empty string.
        CloudStatus cs5 = new CloudStatus(5, getDescription(5), true, true, 0.0, false, false, 0);
        statusMap.put(cs1.getStatus(), cs1);
        statusMap.put(cs2.getStatus(), cs2);
        statusMap.put(cs3.getStatus(), cs3);
        statusMap.put(cs4.getStatus(), cs4);
        statusMap.put(cs5.getStatus(), cs5);
    }

    public static String getDescription(int status) {
        // The context is read before the switch on every call. Any code outside 1 to 4, such as 0
        // or 5, returns an empty string.
        Context ctx = AccountSdkConfig.getApplicationContext();
        switch (status) {
            case 1:
                return ctx.getString(AuthMessages.cloudStatus1);
            case 2:
                return ctx.getString(AuthMessages.cloudStatus2);
            case 3:
                return ctx.getString(AuthMessages.cloudStatus3);
            case 4:
                return ctx.getString(AuthMessages.cloudStatus4);
            default:
                return "";
        }
    }

}
