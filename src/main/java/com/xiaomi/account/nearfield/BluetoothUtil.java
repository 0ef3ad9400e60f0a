/*
 * Static checks on whether near-field features can run: whether Bluetooth is on, and whether the
 * OS is new enough. Both methods answer false on any exception.
 */
package com.xiaomi.account.nearfield;

import account.cloud.IntentUtils;

import java.lang.reflect.Method;

public abstract class BluetoothUtil {

    public static boolean isBluetoothEnabled() {
        boolean isEnabled = false;
        try {
            // BluetoothAdapter is reached through reflection; a null adapter, a null or false
            // result, or any thrown exception all give false.
            Class<?> bluetoothAdapterCls = Class.forName("android.bluetooth.BluetoothAdapter");
            Method getDefaultAdapterMethod = bluetoothAdapterCls.getMethod("getDefaultAdapter", new Class[0]);
            Object bluetoothAdapter = getDefaultAdapterMethod.invoke((Object) null, new Object[0]);

            if (bluetoothAdapter == null) {
                return false;
            }

            Method isEnabledMethod = bluetoothAdapterCls.getMethod("isEnabled", new Class[0]);
            Boolean result = (Boolean) isEnabledMethod.invoke(bluetoothAdapter, new Object[0]);

            if (result != null && result) {
                isEnabled = true;
            }
        } catch (Exception e) {
        }

        return isEnabled;
    }

    public static boolean isSystemSupported() {
        boolean isSystemSupported = false;
        try {
            if (IntentUtils.getHyperOsCode() < 2) {
                return false;
            }

            // Requires the OS code from IntentUtils to be at least 2 and, when the os.version
            // property exists, a version of at least 4.3; a missing property passes.
            String sdkVersion = System.getProperty("os.version");
            if (sdkVersion != null && isVersionBelow(sdkVersion, 4, 3)) {
                return false;
            }

            isSystemSupported = true;
        } catch (Exception e) {
        }

        return isSystemSupported;
    }

    private static boolean isVersionBelow(String version, int major, int minor) {
        // Only the first two dot-separated parts count, each cut to its leading digits, and
        // missing or digitless parts become 0. For example, "4.19.1-x" gives 4,19 (not below 4.3),
        // "4.2" gives 4,2 (below) and "5" gives 5,0 (not below).
        String[] parts = version.split("\\.");
        int[] nums = new int[2];
        for (int i = 0; i < 2 && i < parts.length; i++) {
            String digits = parts[i].replaceAll("^(\\d*).*$", "$1");
            nums[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
        return nums[0] != major ? nums[0] < major : nums[1] < minor;
    }
}
