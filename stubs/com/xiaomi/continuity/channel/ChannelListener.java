/* Stand-in for the phone maker's continuity SDK (outside code): no other device is ever found, a channel never opens. */
package com.xiaomi.continuity.channel;

import com.xiaomi.continuity.ServiceName;

public interface ChannelListener {
    default void onChannelConfirm(String deviceId, ServiceName serviceName, int channelId, ConfirmInfo confirmInfo) {}

    default void onChannelCreateFailed(String deviceId, ServiceName serviceName, int channelId, int errorCode) {}

    default void onChannelCreateSuccess(Channel channel) {}

    default void onChannelReceive(Channel channel, Packet packet) {}

    default void onChannelRelease(Channel channel, int reason) {}
}
