/*
 * Runs the receiving side of the account continuity link. When the platform delivers the
 * REQUEST_CONNECTION action, it registers mChannelListener for the account continuity service
 * name, and from then on incoming channels are accepted. Each packet is decoded from the Type/Data
 * envelope built by NearFieldClientManager and routed to the NearFieldReceiver registered for its
 * Type. Channels that carry incoming packets are cached as REPLY in AccountChannelManager so that
 * replies reuse them, and released channels are dropped from that cache.
 */
package com.xiaomi.account.nearfield;

import android.content.Intent;

import com.xiaomi.continuity.ContinuityListenerService;
import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.Channel;
import com.xiaomi.continuity.channel.ChannelListener;
import com.xiaomi.continuity.channel.ChannelManager;
import com.xiaomi.continuity.channel.ConfirmInfo;
import com.xiaomi.continuity.channel.Packet;
import com.xiaomi.continuity.channel.ServerChannelOptions;

import common.Logger;

import org.json.JSONObject;

public class AccountContinuityService extends ContinuityListenerService {
    private static final String TAG = "AccountContinuityService";
    AccountChannelManager mAccountChannelManager;
    ChannelManager mChannelManager;
    /**
     * 48 is the same trust level NearFieldTransmitter sets on its client options.
     */
    ServerChannelOptions mChannelOptions = new ServerChannelOptions(48);
    private void resolvePacket(Channel channel, Packet packet) {
        try {
            // Bad Base64, a missing "Type" or "Data" key and any exception thrown by the receiver
            // are all caught below and only logged.
            JSONObject jsonObject = ContinuityDataUtil.decodePayload(packet.asBytes());
            Logger.log(TAG, "NearFieldReceiver on receive: " + jsonObject);
            String type = jsonObject.getString("Type");
            JSONObject jsonData = jsonObject.getJSONObject("Data");
            Logger.log(TAG, "NearFieldReceiver: " + type);

            // 路由到对应的接收器处理，从NearFieldReceiverManager获取接收器，如果存在则调用其onReceive方法处理数据
            NearFieldReceiver receiver = NearFieldReceiverManager.getReceiver(type);
            if (receiver != null) {
                String deviceId = channel.getDeviceId();
                // Stored before onReceive, so a receiver that replies at once through replyData
                // finds this channel under (device, Type, REPLY). Unknown types store nothing.
                mAccountChannelManager.storeChannel(deviceId, type,channel, AccountChannelManager.ChannelType.REPLY);
                receiver.onReceive(jsonData, channel.getDeviceId());
            } else {
                Logger.log(TAG, "Cannot find receiver type: " + type);
            }
        }catch (Exception e) {
            Logger.logError(TAG, "resolve packet failed: ", e);
        }
    }

    ChannelListener mChannelListener = new ChannelListener() {
        @Override
        public void onChannelConfirm(String s, com.xiaomi.continuity.ServiceName serviceName, int i, ConfirmInfo confirmInfo) {
            // Every incoming request is accepted with code 0, the code NearFieldTransmitter also
            // passes when accepting; mChannelManager is assigned in onNotify before the listener
            // is registered.
            Logger.log(TAG, "onChannelConfirm from: " + s);
            // 设备认证功能
            mChannelManager.confirmChannel(i, 0);
        }

        @Override
        public void onChannelCreateFailed(String s, com.xiaomi.continuity.ServiceName serviceName, int i, int i1) {
            Logger.log(TAG, "onChannelCreateFailed: " + s);
        }

        @Override
        public void onChannelCreateSuccess(Channel channel) {
            Logger.log(TAG, "onChannelCreateSuccess");
        }

        @Override
        public void onChannelReceive(Channel channel, Packet packet) {
            Logger.log(TAG, "onChannelReceive");
            resolvePacket(channel, packet);
        }

        @Override
        public void onChannelRelease(Channel channel, int reason) {
            Logger.log(TAG, "onChannelRelease");
            // Drops every cached entry holding this Channel object, whether it was stored as SEND
            // or REPLY.
            mAccountChannelManager.onChannelReleased(channel);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate so the channel cache exists before any listener callback uses it.
        mAccountChannelManager = AccountChannelManager.getInstance(this.getApplicationContext());
    }

    @Override
    public void onNotify(Intent intent) {
        super.onNotify(intent);
        Logger.log(TAG, "onNotify: " + intent.getAction());
        if ("com.xiaomi.continuity.action.REQUEST_CONNECTION".equals(intent.getAction())) {
            Logger.log(TAG, "ACTION_REQUEST_CONNECTION");
            // Registration happens only for this action, and each such notification registers the
            // same listener again.
            mChannelManager = ChannelManager.getInstance(this);
            mChannelManager.registerChannelListener(
                new com.xiaomi.continuity.ServiceName(this.getPackageName(), "MiAccountContinuity"),
                mChannelOptions,
                mChannelListener,
                getMainExecutor()
            );
        }
    }
}
