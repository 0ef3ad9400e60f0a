/*
 * Binder stub that receives channel callbacks from the remote service and forwards each to a
 * ChannelInnerListener. V1 callbacks are normalized by wrapping their payloads in V2 types, so the
 * listener sees one form, and transport keys are wiped after delivery. It also acts as a
 * connection listener once register is called, so binder death reaches the same listener as an
 * exception code.
 */
package com.xiaomi.continuity.channel;

import android.os.ParcelFileDescriptor;

import com.xiaomi.continuity.ConnectionListener;
import com.xiaomi.continuity.FeatureSet;
import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.netbus.PayloadInfo;

import java.util.Objects;
import java.util.Set;

class InnerListenerAdapter extends IChannelInnerListener.Stub implements ConnectionListener {
    private final ChannelInnerListener listener;
    private final int clientId;
    /**
     * Captured once at construction; getFeatures reports this snapshot, not a live value.
     */
    private final Set features;

    public InnerListenerAdapter(int clientId, ChannelInnerListener listener) {
        Objects.requireNonNull(listener, "invalid null lListener");
        this.clientId = clientId;
        this.listener = listener;
        this.features = FeatureSet.getSupportedFeatures();
    }

    /**
     * Until register is called, binder death is not reported to the listener; unregister removes
     * the adapter again.
     */
    public void register(ContinuityConnectionManager connectionManager) {
        connectionManager.addServiceListener(this);
    }

    public void unregister(ContinuityConnectionManager connectionManager) {
        connectionManager.removeServiceListener(this);
    }

    @Override
    public void onBinderDied() {
        // Binder death is reported as exception code 502.
        listener.onException(502);
    }

    @Override
    public String getFeatures() {
        // Serializes the feature snapshot to JSON for the remote side.
        return FeatureSet.toJson(features);
    }

    @Override
    public void onChannelConfirm(String deviceId, ServiceName serviceName, int replyCode,
                                 ConfirmInfo confirmInfo) {
        // Wraps the V1 confirm info so the listener receives only ConfirmInfoV2.
        listener.onChannelConfirm(deviceId, serviceName, replyCode, new ConfirmInfoV2(confirmInfo));
    }

    @Override
    public void onChannelConfirmV2(String deviceId, ServiceName serviceName, int replyCode,
                                   ConfirmInfoV2 confirmInfo) {
        listener.onChannelConfirm(deviceId, serviceName, replyCode, confirmInfo);
    }

    @Override
    public void onChannelCreateFailed(String deviceId, ServiceName serviceName, int replyCode, int reason) {
        listener.onChannelCreateFailed(deviceId, serviceName, replyCode, reason);
    }

    @Override
    public void onChannelCreated(String deviceId, ServiceName serviceName, ChannelInfo channelInfo) {
        listener.onChannelCreated(deviceId, serviceName, new ChannelInfoV2(channelInfo));
        // The key is wiped only after the listener returns, so the listener must take what it
        // needs from the info during the call.
        channelInfo.WipeTransKey();
    }

    @Override
    public void onChannelCreatedV2(String deviceId, ServiceName serviceName, ChannelInfoV2 channelInfo) {
        listener.onChannelCreated(deviceId, serviceName, channelInfo);
        // Same wipe-after-delivery order as the V1 path.
        channelInfo.WipeTransKey();
    }

    @Override
    public void onChannelFeatureChanged(String deviceId, int channelId, ChannelFeatureInfo info) {
        listener.onChannelFeatureChanged(deviceId, channelId, info);
    }

    @Override
    public void onChannelRelease(int channelId, int trigTpe) {
        listener.onChannelRelease(channelId, trigTpe);
    }

    @Override
    public void onReceived(int channelId, byte[] data,  int nonEncryption) {
        // V1 receives carry no payload info, so an empty PayloadInfo is supplied to keep the
        // listener signature uniform.
        PayloadInfo info = new PayloadInfo();
        listener.onReceived(channelId, data, info, nonEncryption);
    }

    @Override
    public void onReceivedSharedMemory(int channelId, ParcelFileDescriptor pipeReadEnd, PayloadInfo info, int nonEncryption) {
        listener.onReceivedSharedMemory(channelId, pipeReadEnd, info, nonEncryption);
    }

    @Override
    public void onReceivedV2(int channelId, byte[] data, PayloadInfo info, int nonEncryption) {
        // V2 receives pass the sender's PayloadInfo through unchanged.
        listener.onReceived(channelId, data, info, nonEncryption);
    }

    @Override
    public void onRequestSocketPort(String deviceId, ServiceName serviceName, int port) {
        listener.onRequestSocketPort(deviceId, serviceName, port);
    }

    @Override
    public void onServerRegisterStatus(ServiceName serviceName, int statusCode) {
        listener.onServerRegisterStatus(serviceName, statusCode);
    }

}
