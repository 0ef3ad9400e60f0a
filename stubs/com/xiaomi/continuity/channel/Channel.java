/* Stand-in for the phone maker's continuity SDK (outside code): no other device is ever found, a channel never opens. */
package com.xiaomi.continuity.channel;

import java.util.concurrent.Executor;

public class Channel {
    private final int channelId;
    private final String deviceId;

    public Channel(int channelId, String deviceId) {
        this.channelId = channelId;
        this.deviceId = deviceId;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** No channel is ever open here, so every send reports the failed state (3). */
    public void send(Packet packet, PacketTransferProgressCallback callback, Executor executor) {
        executor.execute(() -> callback.onPacketTransferProgressUpdate(packet, new PacketTransferProgress(3)));
    }
}
