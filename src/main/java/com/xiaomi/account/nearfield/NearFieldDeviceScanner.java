/*
 * Wraps NetBusClient discovery of nearby devices and relays the results to one
 * DeviceDiscoveryListener. Construction connects to the net bus under a fixed service id,
 * registers discoveryCallback for device events, and builds the start and stop options once.
 * startDiscovery then stores the listener and starts discovery, and stopDiscovery ends it with
 * matching options. Found, changed and lost events go to the stored listener, while the results of
 * the asynchronous net bus calls are only logged.
 */
package com.xiaomi.account.nearfield;

import android.content.Context;

import com.xiaomi.continuity.netbus.DeviceEventListener;
import com.xiaomi.continuity.netbus.DeviceInfo;
import com.xiaomi.continuity.netbus.DiscoveryData;
import com.xiaomi.continuity.netbus.DiscoveryResultData;
import com.xiaomi.continuity.netbus.NetBusClient;
import com.xiaomi.continuity.netbus.RegisterServiceResultData;
import com.xiaomi.continuity.netbus.ResultCallback;
import com.xiaomi.continuity.netbus.StartDiscoveryOptions;
import com.xiaomi.continuity.netbus.StopDiscoveryOptions;
import com.xiaomi.continuity.netbus.TaskPriority;

import common.Logger;

public class NearFieldDeviceScanner {

    /**
     * 设备发现监听器接口
     */
    public interface DeviceDiscoveryListener {
        void onDeviceFound2(DeviceInfo deviceInfo);
        void onDeviceInfoChanged2(DeviceInfo deviceInfo);
        void onDeviceLost2(DeviceInfo deviceInfo);
    }

    /**
     * Field initializers run before the constructor body, so this object exists when initNetBus
     * registers it. Each callback forwards to the listener that startDiscovery stored most
     * recently.
     */
    DeviceEventListener discoveryCallback = new DeviceEventListener() {
        @Override
        public void onDeviceFound(String s, DeviceInfo deviceInfo) {
            Logger.log("NearFieldDeviceScanner", "onDeviceFound: " + deviceInfo.getDeviceName());
            listener.onDeviceFound2(deviceInfo);
        }

        @Override
        public void onDeviceInfoChanged(String s, int i, DeviceInfo deviceInfo) {
            // The int argument is dropped; the listener gets only the updated DeviceInfo.
            listener.onDeviceInfoChanged2(deviceInfo);
        }

        @Override
        public void onDeviceLost(String s, DeviceInfo deviceInfo) {
            Logger.log("NearFieldDeviceScanner", "onDeviceLost: " + deviceInfo.getDeviceName());
            listener.onDeviceLost2(deviceInfo);
        }

        @Override
        public void onReceiveData(String s, String s1, DiscoveryData discoveryData) {
            Logger.log("NearFieldDeviceScanner", "onReceiveData should not happen by now.");
        }
    };

    NearFieldDeviceScanner(Context context) {
        this.context = context;
        initNetBus();
    }

    void initNetBus() {
        this.netBus = NetBusClient.getInstance(this.context);
        // connect and registerDeviceListener are issued back to back without waiting for each
        // other, and their outcomes are only logged and never reach the listener.
        netBus.connect("00071131", new ResultCallback<RegisterServiceResultData>() {
            @Override
            public void onSuccess(RegisterServiceResultData registerServiceResultData) {
                Logger.log("NearFieldDeviceScanner", "registerService succeed");
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Logger.log("NearFieldDeviceScanner", "registerService failed");
            }
        });
        this.netBus.registerDeviceListener("00071131", discoveryCallback, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Logger.log("NearFieldDeviceScanner", "registerDiscoveryListener succeed");
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Logger.log("NearFieldDeviceScanner", "registerDiscoveryListener fail:" + errMsg);
            }
        });

        // Built once and reused by every startDiscovery call; the stop options name the same
        // medium type 2, so stopDiscovery targets the same discovery.
        this.startOptions = new StartDiscoveryOptions.StartDiscoveryOptionsBuilder()
                .addMediumTypes(2)
                .setSameAccount(false)
                .setWaitForEnvSatisfied(false)
                .setWorkWhenScreenOff(false)
                .setRealtime(true)
                .setFrequency(TaskPriority.HIGH)
                .build();
        this.stopOptions = new StopDiscoveryOptions.StopDiscoveryOptionsBuilder().addMediumTypes(2).build();
    }


    private Context context;
    private StartDiscoveryOptions startOptions;
    private StopDiscoveryOptions stopOptions;
    /**
     * Set by startDiscovery; there is a single slot, so a newer listener replaces an older one.
     */
    private DeviceDiscoveryListener listener;
    private NetBusClient netBus;


    public void startScan(DeviceDiscoveryListener listener) {
       // This is the call NearFieldClientManager.addDiscoveryListener makes.
       startDiscovery(listener, 1000L);
    }

    public void startDiscovery(DeviceDiscoveryListener listener, long timeout) {
        // The listener is stored before discovery starts, so events arriving right after the call
        // already have a target.
        this.listener = listener;
        netBus.startDiscovery("00071131", startOptions,
                new ResultCallback<DiscoveryResultData>() {
                    @Override
                    public void onSuccess(DiscoveryResultData discoveryResultData) {
                        Logger.log("NearFieldDeviceScanner", "startDiscovery succeed");
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Logger.log("NearFieldDeviceScanner", "startDiscovery failed" + errMsg);
                    }
                }
        );
    }

    public void stopDiscovery() {
        // Uses the same service id as connect and startDiscovery; the outcome is only logged.
        netBus.stopDiscovery("00071131", stopOptions,
                new ResultCallback<DiscoveryResultData>() {
                    @Override
                    public void onSuccess(DiscoveryResultData discoveryResultData) {
                        Logger.log("NearFieldDeviceScanner", "stopDiscovery succeed");
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Logger.log("NearFieldDeviceScanner", "stopDiscovery failed: " + errMsg);
                    }
                }
        );
    }
}
