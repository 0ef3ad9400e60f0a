/*
 * Sends JSON envelopes to a peer device over continuity channels, reusing cached channels where
 * possible. transmitData picks the SEND or REPLY kind and asks AccountChannelManager for a live
 * channel of that kind for the device and business type. It either sends on that channel at once,
 * or opens a new client channel to the peer's account continuity service, caches it and sends once
 * creation succeeds. Data coming back on a channel opened here goes to onReceive2, and a SEND
 * channel that receives data is also cached as REPLY.
 */
package com.xiaomi.account.nearfield;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.Channel;
import com.xiaomi.continuity.channel.ChannelListener;
import com.xiaomi.continuity.channel.ChannelManager;
import com.xiaomi.continuity.channel.ClientChannelOptions;
import com.xiaomi.continuity.channel.ConfirmInfo;
import com.xiaomi.continuity.channel.Packet;
import com.xiaomi.continuity.channel.PacketTransferProgress;
import com.xiaomi.continuity.channel.PacketTransferProgressCallback;

import common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NearFieldTransmitter {

    /**
     * One callback serves a whole exchange: onSuccess and onError report the send, and onReceive2
     * gets any Data the peer sends back on the same channel, possibly after onSuccess.
     */
    public interface TransmitCallback {
        void onReceive2(JSONObject jsonObject);
        void onSuccess(String message);
        void onError(String reason);
    }

    private Context context;
    private ChannelManager channelManager;
    private AccountChannelManager accountChannelManager;
    private ClientChannelOptions channelOptions;

    NearFieldTransmitter(Context context) {
        this.context = context;
        this.channelManager = ChannelManager.getInstance(context);
        this.accountChannelManager = AccountChannelManager.getInstance(context);
        this.channelOptions = new ClientChannelOptions();
        // Options are built once and shared by every channel this transmitter opens; the trust
        // level set below equals the 48 the receiving service registers with.
        this.channelOptions.setConnectMediumType(0);
        // 指定信任级别
        this.channelOptions.setTrustLevel(48);
    }

    private void createChannelAndSend(String deviceId, String businessType,
                                      JSONObject message,
                                      TransmitCallback callback,
                                      AccountChannelManager.ChannelType channelType) {
        // Encoding is tried first and its result discarded, so a message that cannot be encoded
        // fails through onError before any channel is requested.
        try {
            // 尝试编码消息以提前验证数据有效性
            ContinuityDataUtil.encodePayload(message);
            channelManager.createChannel(deviceId, new ServiceName(context.getPackageName(), "MiAccountContinuity"),
                    channelOptions, new ChannelListener() {
                        @Override
                        public void onChannelConfirm(String s, ServiceName serviceName, int i, ConfirmInfo confirmInfo) {
                            // Accepts with 0 only when the confirming device and service name are
                            // the ones requested; anything else is refused with 1 and reported as
                            // an error.
                            if (TextUtils.equals(s, deviceId) && TextUtils.equals(serviceName.getName(), "MiAccountContinuity")) {
                                channelManager.confirmChannel(i, 0);
                                Logger.log("NearFieldTransmitter", "Channel confirm");
                            } else {
                                channelManager.confirmChannel(i, 1);
                                Logger.log("NearFieldTransmitter", "Channel refuse");
                                callback.onError("Channel refuse");
                            }
                        }

                        @Override
                        public void onChannelCreateFailed(String s, ServiceName serviceName, int i, int i1) {
                            Logger.log("NearFieldTransmitter", "Channel create failed, errorCode: " + i1);
                            callback.onError("Channel create failed");
                        }

                        @Override
                        public void onChannelCreateSuccess(Channel channel) {
                            // With a null businessType nothing is cached, and transmitData also
                            // skips the lookup, so every such send opens a new channel.
                            if (businessType != null) {
                                accountChannelManager.storeChannel(deviceId, businessType, channel, channelType);
                            }
                            // 消息发送放在这里！创建连接成功后，开始发送消息
                            sendOnChannel(channel, message, callback, "newly created " + channelType.name().toLowerCase());
                        }

                        @Override
                        public void onChannelReceive(Channel channel, Packet packet) {
                            try {
                                Logger.log("NearFieldTransmitter", "on transmitter channel receive, channelType: " + channelType);
                                // Only the Data part of the peer's envelope is passed on; a
                                // missing Data key lands in the JSONException branch.
                                JSONObject data = ContinuityDataUtil.decodePayload(packet.asBytes()).getJSONObject("Data");
                                Logger.log("NearFieldTransmitter", "received data: " + data.toString());
                                
                                // 存储received的channel作为接收方的回复型channel
                                // 根据发送方传入的channelType参数，确定接收方应该使用的channel类型
                                if (channelType == AccountChannelManager.ChannelType.SEND) {
                                    // 发送方是发送型，接收方后续要用回复型channel进行回复
                                    AccountChannelManager.ChannelType replyChannelType = AccountChannelManager.ChannelType.REPLY;
                                    // The same Channel now sits under both the SEND and REPLY keys
                                    // for this device and type, so a later replyData to this
                                    // device and type reuses it.
                                    accountChannelManager.storeChannel(deviceId, businessType, channel, replyChannelType);
                                    Logger.log("NearFieldTransmitter", "stored reply channel for deviceId: " + deviceId + ", type: " + businessType);
                                }
                                
                                callback.onReceive2(data);
                            } catch (JSONException e) {
                                callback.onError(e.toString());
                            }
                        }

                        // All cache entries holding this Channel are dropped on release, so later
                        // sends to the device open a fresh channel.
                        @Override
                        public void onChannelRelease(Channel channel, int reason) {
                            // 当远程主动断开channel时，通过AccountChannelManager处理释放
                            accountChannelManager.onChannelReleased(channel);
                        }
                    }, context.getMainExecutor());
        } catch (JSONException e) {
            callback.onError(e.getMessage());
        }
    }

    private void sendOnChannel(Channel channel,
                               JSONObject data,
                               TransmitCallback callback,
                               String channelSource) {
        try {

            // 编码并发送消息
            channel.send(Packet.fromBytes(ContinuityDataUtil.encodePayload(data)),
                    new PacketTransferProgressCallback() {
                        @Override
                        public void onPacketTransferProgressUpdate(Packet packet, PacketTransferProgress packetTransferProgress) {
                            // Transfer state 0 is reported as success, and 2 or 3 as failure; any
                            // other state produces no callback.
                            switch (packetTransferProgress.getTransferState()) {
                                case 0:
                                    Logger.log("NearFieldTransmitter", "send packet by " + channelSource + " channel succeed");
                                    callback.onSuccess("message sent succeed");
                                    break;
                                case 2:
                                case 3:
                                    Logger.log("NearFieldTransmitter", "send packet by " + channelSource + " channel failed");
                                    callback.onError("message sent failed");
                                    break;
                            }
                        }
                    }, context.getMainExecutor());
        } catch (JSONException e) {
            Logger.log("NearFieldTransmitter", "encode payload failed: " + e.getMessage());
            callback.onError("encode payload failed: " + e.getMessage());
        }
    }

    public void transmitData(String deviceId, String businessType,
                             JSONObject data,
                             TransmitCallback callback,
                             boolean isReply) {
        // 根据isReply参数决定检查哪种类型的channel
        AccountChannelManager.ChannelType channelType = isReply ?
            AccountChannelManager.ChannelType.REPLY : AccountChannelManager.ChannelType.SEND;
        Logger.log("NearFieldTransmitter", "transmitData, deviceId:" + deviceId + ", type: " + businessType + ", channelType: " + channelType);
        Channel channel = null;
        if (businessType != null) {
            // Example: isReply true with type "invite" looks up "<deviceId>_invite_REPLY". A hit
            // idle under five minutes is used and refreshed; otherwise a new channel is created.
            channel = accountChannelManager.getChannel(deviceId, businessType, channelType);
        }
        if(channel != null){
            // channelSource only labels log lines, for example "existing reply".
            sendOnChannel(channel , data, callback, "existing " + channelType.name().toLowerCase());
        }else{
            createChannelAndSend(deviceId, businessType, data, callback, channelType);
        }
    }
}
