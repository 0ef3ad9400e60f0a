/*
 * Looks up the stored Bluetooth address through DeviceInfoStore and falls back to the string "0"
 * when none is usable.
 */
package account.deviceid;

import android.content.Context;
import android.text.TextUtils;

import deviceinfo.DeviceInfoKey;
import deviceinfo.DeviceInfoStore;

public abstract class BluetoothIdHelper {

    public static String getBluetoothAddress(Context context) {

        String address = DeviceInfoStore.get(context, DeviceInfoKey.BLUETOOTH_ADDRESS);
        // TextUtils.isEmpty is true for both null and "", so either case falls through to "0" and
        // callers never get null back.
        if (!TextUtils.isEmpty(address)) {
            return address;
        }

        return "0";
    }
}
