/*
 * Stand-in for the MiStat statistics SDK's CustomSettings (outside code that can't be had): whether the
 * app allows the recorded data to be uploaded. There is no statistics server here, so nothing is sent.
 */
package com.xiaomi.mistatistic.sdk;

public class CustomSettings {
    private static volatile boolean sDataUploadingEnabled;

    public static void setDataUploadingEnabled(boolean enabled) {
        sDataUploadingEnabled = enabled;
    }

    public static boolean isDataUploadingEnabled() {
        return sDataUploadingEnabled;
    }
}
