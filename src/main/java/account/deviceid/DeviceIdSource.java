/*
 * Lists where a device id came from, each constant carrying a fixed integer code, and maps a code
 * back to its constant through fromCode.
 */
package account.deviceid;

public enum DeviceIdSource {
    SYSTEM_ACCOUNT_FROM_IOT_ID(1),
    SYSTEM_ACCOUNT_FROM_LOCAL_OAID(2),
    SYSTEM_ACCOUNT_FROM_FIND_DEVICE(3),
    SYSTEM_ACCOUNT_FROM_LOCAL_ANDROID_ID(4),
    SYSTEM_ACCOUNT_FROM_LOCAL_RANDOM(5),
    SDK_LOCAL_FROM_TELEPHONY_SERVICE(6),
    SDK_LOCAL_FROM_OAID(7),
    SDK_LOCAL_FROM_ANDROID_ID(8),
    SDK_LOCAL_FROM_RANDOM(9),
    SYSTEM_ACCOUNT_FROM_OLD_VERSION(100),
    OLD_SDK_GENERATE_DEVICE_ID(101);

    public final int code;

    DeviceIdSource(int code) {
        this.code = code;
    }

    /**
     * Does a linear scan over values() and returns null for any code with no constant, such as 10
     * or 99, so callers must check for null.
     */
    public static DeviceIdSource fromCode(int code) {
        for (DeviceIdSource source : DeviceIdSource.values()) {
            if (source.code == code) {
                return source;
            }
        }
        return null;
    }
}
