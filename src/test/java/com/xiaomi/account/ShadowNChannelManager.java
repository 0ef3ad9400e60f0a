package com.xiaomi.account;

import android.content.Context;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.Channel;
import com.xiaomi.continuity.channel.ChannelListener;
import com.xiaomi.continuity.channel.ClientChannelOptionsV2;
import com.xiaomi.continuity.channel.ConfirmInfo;
import com.xiaomi.continuity.channel.ContinuityConnectionManager;
import com.xiaomi.continuity.channel.Packet;
import com.xiaomi.continuity.channel.ServerChannelOptionsV2;
import com.xiaomi.continuity.netbus.LinkAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's stand-in for the phone's native continuity channel library, behind the native methods of
 * com.xiaomi.continuity.channel.NChannelManager (robolectric.properties names it). It keeps what that library
 * keeps: the services of this app that listen for channels, the channels that wait for the app's confirmation
 * and the channels that are open. Other devices come only from the host: {@link #openChannelFrom} plays a
 * nearby device that opens a channel to a listening service and sends it one packet. A channel the app asks
 * for to another device fails, since no other device is in reach.
 */
@Implements(className = "com.xiaomi.continuity.channel.NChannelManager", isInAndroidSdk = false)
public class ShadowNChannelManager {
    /** The error a channel to a device out of reach fails with. */
    public static final int ERROR_NO_DEVICE = -2;

    private static final Map<ServiceName, Endpoint> listening = new ConcurrentHashMap<>();
    private static final Map<Integer, Incoming> waiting = new ConcurrentHashMap<>();
    private static final Map<Integer, Endpoint> open = new ConcurrentHashMap<>();
    private static final AtomicInteger nextChannelId = new AtomicInteger(1);

    private static class Endpoint {
        final ServiceName serviceName;
        final ChannelListener listener;
        final Executor executor;
        Channel channel;

        Endpoint(ServiceName serviceName, ChannelListener listener, Executor executor) {
            this.serviceName = serviceName;
            this.listener = listener;
            this.executor = executor;
        }
    }

    private static class Incoming {
        final Endpoint server;
        final String deviceId;
        final Packet packet;

        Incoming(Endpoint server, String deviceId, Packet packet) {
            this.server = server;
            this.deviceId = deviceId;
            this.packet = packet;
        }
    }

    @Resetter
    public static void reset() {
        listening.clear();
        waiting.clear();
        open.clear();
    }

    /**
     * Plays a nearby device that opens a channel to this app's service {@code serviceName} and sends it
     * {@code payload}: the service is asked to confirm the channel; once it accepts, the channel opens and the
     * packet arrives. Returns false when no service listens under that name.
     */
    public static boolean openChannelFrom(String deviceId, ServiceName serviceName, byte[] payload) {
        Endpoint server = listening.get(serviceName);
        if (server == null) {
            return false;
        }
        int channelId = nextChannelId.getAndIncrement();
        waiting.put(channelId, new Incoming(server, deviceId, Packet.fromBytes(payload)));
        server.executor.execute(() -> server.listener.onChannelConfirm(deviceId, serviceName, channelId, new ConfirmInfo()));
        return true;
    }

    @Implementation
    protected void initialize(Context context, ContinuityConnectionManager connectionManager, Executor callbackExecutor) {
    }

    @Implementation
    protected int registerChannelListener(ServiceName serviceName, ServerChannelOptionsV2 options,
                                          ChannelListener channelListener, Executor callbackExecutor) {
        listening.put(serviceName, new Endpoint(serviceName, channelListener, callbackExecutor));
        return 0;
    }

    @Implementation
    protected int unregisterChannelListener(ServiceName serviceName) {
        return listening.remove(serviceName) != null ? 0 : -1;
    }

    /** Reason 0 accepts the channel; any other refuses it. */
    @Implementation
    protected int confirmChannel(int channelId, int reason, String reasonInfo) {
        Incoming incoming = waiting.remove(channelId);
        if (incoming == null) {
            return -1;
        }
        if (reason != 0) {
            return 0;
        }
        Endpoint server = incoming.server;
        Endpoint end = new Endpoint(server.serviceName, server.listener, server.executor);
        end.channel = new Channel(channelId, incoming.deviceId);
        open.put(channelId, end);
        end.executor.execute(() -> {
            end.listener.onChannelCreateSuccess(end.channel);
            end.listener.onChannelReceive(end.channel, incoming.packet);
        });
        return 0;
    }

    @Implementation
    protected int createChannel(String deviceId, ServiceName serviceName, ClientChannelOptionsV2 options,
                                ChannelListener channelListener, Executor callbackExecutor) {
        int channelId = nextChannelId.getAndIncrement();
        callbackExecutor.execute(() -> channelListener.onChannelCreateFailed(deviceId, serviceName, channelId, ERROR_NO_DEVICE));
        return channelId;
    }

    @Implementation
    protected int createChannel2(LinkAddress linkAddress, ServiceName serviceName, ClientChannelOptionsV2 options,
                                 ChannelListener channelListener, Executor callbackExecutor) {
        return createChannel(String.valueOf(linkAddress), serviceName, options, channelListener, callbackExecutor);
    }

    @Implementation
    protected int destroyChannel(int channelId) {
        Endpoint end = open.remove(channelId);
        if (end == null) {
            return -1;
        }
        end.executor.execute(() -> end.listener.onChannelRelease(end.channel, 0));
        return 0;
    }
}
