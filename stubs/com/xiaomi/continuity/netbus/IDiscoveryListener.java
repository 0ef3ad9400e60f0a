/* Stand-in for the phone maker's continuity SDK (outside code): the system service is never present, so no other device is ever found. */
package com.xiaomi.continuity.netbus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IDiscoveryListener extends IInterface {
    boolean hasFeature(String name);

    void onDeviceFound(String serviceId, DeviceInfo info);

    void onDeviceFoundV2(String serviceId, DeviceInfoV2 info);

    void onDeviceInfoChanged(String serviceId, int changeMask, DeviceInfo info);

    void onDeviceInfoChangedV2(String serviceId, int changeMask, DeviceInfoV2 info);

    void onDeviceLost(String serviceId, DeviceInfo deviceInfo);

    void onDeviceLostV2(String serviceId, DeviceInfoV2 deviceInfo);

    void onDevicePositionChanged(String serviceId, String deviceId, DevicePositionInfo info);

    void onReceiveData(String serviceId, String deviceId, DiscoveryData data);

    abstract class Stub extends Binder implements IDiscoveryListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
