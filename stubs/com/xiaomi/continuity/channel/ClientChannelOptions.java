/* Stand-in for the phone maker's continuity SDK (outside code): no other device is ever found, a channel never opens. */
package com.xiaomi.continuity.channel;

public class ClientChannelOptions {
    private int connectMediumType;
    private int trustLevel;

    public void setConnectMediumType(int connectMediumType) {
        this.connectMediumType = connectMediumType;
    }

    public int getConnectMediumType() {
        return connectMediumType;
    }

    public void setTrustLevel(int trustLevel) {
        this.trustLevel = trustLevel;
    }

    public int getTrustLevel() {
        return trustLevel;
    }
}
