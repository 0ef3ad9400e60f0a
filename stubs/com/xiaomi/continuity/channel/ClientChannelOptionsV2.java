/* Stand-in for the phone maker's continuity SDK (outside code): no other device is ever found, a channel never opens. */
package com.xiaomi.continuity.channel;

public class ClientChannelOptionsV2 extends ClientChannelOptions {
    public ClientChannelOptionsV2(ClientChannelOptions options) {
        setConnectMediumType(options.getConnectMediumType());
        setTrustLevel(options.getTrustLevel());
    }
}
