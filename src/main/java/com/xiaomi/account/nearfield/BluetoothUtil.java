package com.xiaomi.account.nearfield;

import account.cloud.IntentUtils2;

import java.lang.reflect.Method;

public abstract class BluetoothUtil {

    public static boolean isBluetoothEnabled() {
        boolean isEnabled = false;
        try {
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
            if (IntentUtils2.getHyperOsCode() < 2) {
                return false;
            }

            String sdkVersion = System.getProperty("os.version");
            if (sdkVersion != null && sdkVersion.compareTo("4.3") < 0) {
                return false;
            }

            isSystemSupported = true;
        } catch (Exception e) {
        }

        return isSystemSupported;
    }
}
