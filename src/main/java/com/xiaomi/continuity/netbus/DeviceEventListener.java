/*
 * Receives device discovery events. Because it extends DirectExecutor, executing on it runs tasks
 * inline. The default handle methods unwrap DeviceInfoV2 into DeviceInfo before calling the
 * abstract callbacks, and position changes are ignored unless an implementor overrides them.
 */
package com.xiaomi.continuity.netbus;

public interface DeviceEventListener extends DirectExecutor {
    void onDeviceFound(String peerId, DeviceInfo deviceInfo);

    void onDeviceInfoChanged(String peerId, int eventType, DeviceInfo deviceInfo);

    void onDeviceLost(String peerId, DeviceInfo deviceInfo);

    default void handleDeviceFound(String peerId, DeviceInfoV2 deviceInfo) {
        onDeviceFound(peerId, deviceInfo.getDeviceInfo());
    }

    default void handleDeviceInfoChanged(String peerId, int eventType, DeviceInfoV2 deviceInfo) {
        // An event type of exactly 512 is dropped. Any other type has bit 512 cleared before it is
        // forwarded, since -513 equals ~512; for example, 513 becomes 1.
        if (eventType != 512) {
            onDeviceInfoChanged(peerId, eventType & (-513), deviceInfo.getDeviceInfo());
        }
    }

    default void handleDeviceLost(String peerId, DeviceInfoV2 deviceInfo) {
        onDeviceLost(peerId, deviceInfo.getDeviceInfo());
    }

    void onReceiveData(String peerId, String code, DiscoveryData data);

    default void onDevicePositionChanged(String uuid, String deviceID, DevicePositionInfo position) {
    }
}
