package com.xiaomi.accountsdk.account;

/**
 * The kind of device the account SDK runs on, as the app set it in {@link AccountSdkConfig}.
 */
public abstract class DeviceTypeUtils {

    public enum DeviceType {
        NORMAL,
        WEAR
    }

    public static DeviceType getDeviceType() {
        return AccountSdkConfig.getPlatform() == AccountSdkConfig.Platform.WEAR ? DeviceType.WEAR : DeviceType.NORMAL;
    }
}
