/*
 * Single entry point for callers of the near-field account features. The singleton builds one
 * NearFieldTransmitter and one NearFieldDeviceScanner, holds the shared AccountChannelManager, and
 * forwards discovery, send, reply and channel-clearing calls to them. Outgoing data is wrapped in
 * a {"Type", "Data"} envelope, which the receiving AccountContinuityService unpacks to pick a
 * NearFieldReceiver by Type. Creating it also starts an asynchronous lookup of the local device
 * info.
 */
package com.xiaomi.account.nearfield;

import android.content.Context;

import com.xiaomi.continuity.netbus.DeviceInfo;
import com.xiaomi.continuity.netbus.DeviceManager;
import com.xiaomi.continuity.netbus.PendingResult;

import common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户近场发现客户端管理器
 * 提供
 * 1. 单例
 * 2. 方法转发
 */
public class NearFieldClientManager {
    private static volatile NearFieldClientManager instance;

    private final NearFieldTransmitter transmitter;

    private final NearFieldDeviceScanner scanner;

    private final AccountChannelManager channelManager;
    /**
     * Null until the query in initDeviceInfo succeeds, and it stays null if that query fails.
     */
    DeviceInfo localDeviceInfo;
    DeviceManager deviceManager;
    private Context context;

    private NearFieldClientManager(Context context) {
        this.context = context.getApplicationContext();
        this.transmitter = new NearFieldTransmitter(this.context);
        this.scanner = new NearFieldDeviceScanner(this.context);
        this.channelManager = AccountChannelManager.getInstance(this.context);
        this.deviceManager = DeviceManager.getInstance(this.context);
        // Runs last, after deviceManager is assigned, because it queries through it.
        initDeviceInfo();
    }

    public static NearFieldClientManager getInstance(android.content.Context context) {
        if (instance == null) {
            synchronized (NearFieldClientManager.class) {
                if (instance == null) {
                    instance = new NearFieldClientManager(context);
                }
            }
        }
        return instance;
    }

    private void initDeviceInfo() {
        PendingResult<DeviceInfo> pendingResult = deviceManager.queryLocalDeviceInfo();
        // Success and error callbacks are delivered on the main thread.
        pendingResult.setExecutor(context.getMainExecutor());
        pendingResult.setSuccessCallback(new PendingResult.SuccessCallback<DeviceInfo>() {
            @Override
            public void onSuccess(DeviceInfo deviceInfo) {
                localDeviceInfo = deviceInfo;
                Logger.log("NearFieldClientManager", "本地设备信息获取成功: " + deviceInfo);
            }
        });
        pendingResult.setErrorCallback(new PendingResult.ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                Logger.log("NearFieldClientManager", "获取本地设备信息失败: " + errorMessage);
            }
        });
    }

    /**
     * 内部发送方法，包含公共逻辑以减少重复
     * @param deviceId 对端设备的身份信息
     * @param type 发送数据的类型，目前应用于接收端的分发
     * @param data 要发送的数据
     * @param callback 发送结果回调
     * @param isReply true表示回复消息，false表示发送消息
     */
    private void sendInternal(String deviceId, String type, JSONObject data,
                              NearFieldTransmitter.TransmitCallback callback,
                              boolean isReply) {
        // 判断数据是否可以序列化
        if (ContinuityDataUtil.isSerializable(data)) {
            // Example: type "invite" and data {"a":1} become {"Type":"invite","Data":{"a":1}}.
            // Null data takes the not-serializable branch. Failures before transmitData are
            // reported through callback, so callback must be non-null.
            JSONObject innerData = new JSONObject();
            try {
                // 添加处理类型和数据到内部结构
                innerData.put("Type", type);
                innerData.put("Data", data);
            } catch (JSONException e) {
                callback.onError("数据格式化失败: " + e.getMessage());
                return;
            }
            // 通过传输层发送数据，传入isReply参数
            transmitter.transmitData(deviceId, type, innerData, callback, isReply);
        } else {
            callback.onError("data not serializable");
        }
    }

    /**
     * 清除所有指定类型的channel并断开链接
     * @param type 业务类型
     */
    public void clearAllChannels(String type) {
        Logger.log("NearFieldClientManager", "start clear all channels，current channel count: " + channelManager.getChannelCount());
        // Destroys and forgets the cached SEND and REPLY channels of this business type for every
        // device; the logged count is taken before clearing.
        channelManager.clearAllChannelsByType(type);
    }

    public void addDiscoveryListener(NearFieldDeviceScanner.DeviceDiscoveryListener deviceDiscoveryListener) {
        // Starting a scan replaces the scanner's single listener, so only the latest listener
        // receives discovery events.
        scanner.startScan(deviceDiscoveryListener);
    }

    public DeviceInfo getLocalDeviceInfo() {
        return localDeviceInfo;
    }

    public void replyData(String deviceId, String type, JSONObject data,
                          NearFieldTransmitter.TransmitCallback callback) {
        // isReply true makes the transmitter look for the REPLY channel cached when a packet of
        // this type last arrived from deviceId.
        sendInternal(deviceId, type, data, callback, true);
    }

    /**
     * 发送消息
     */
    public void sendData(String deviceId, String type, JSONObject data,
                         NearFieldTransmitter.TransmitCallback callback) {
        sendInternal(deviceId, type, data, callback, false);
    }

    public void stopDeviceDiscovery() {
        if (scanner == null) {
            Logger.log("NearFieldClientManager", "stopDeviceDiscovery because scanner is null");
        }
        scanner.stopDiscovery();
    }
}
