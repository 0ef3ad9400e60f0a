package com.xiaomi.continuity.channel;

public abstract class ChannelStatus {
}
