/*
 * Java peer of a native channel manager. The constructor sets the class loader and then
 * initializes the native side with a direct executor; each channel operation is a native method
 * that returns an int result code. Listener callbacks take the executor the caller passes with
 * each call.
 */
package com.xiaomi.continuity.channel;

import android.content.Context;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.jni.NObject;
import com.xiaomi.continuity.netbus.LinkAddress;

import java.util.concurrent.Executor;

class NChannelManager extends NObject {
    /**
     * Runs each command on the calling thread and silently drops a null command.
     */
    public static class DirectExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            if (command != null) {
                command.run();
            }
        }
    }

    public NChannelManager(Context context, ContinuityConnectionManager continuityConnectionManager) {
        // The class loader is set before initialize, the order this constructor keeps for the
        // native setup.
        setClassLoader(context.getClassLoader());
        initialize(context, continuityConnectionManager, new DirectExecutor());
    }

    private native void initialize(Context context,
                                   ContinuityConnectionManager continuityConnectionManager,
                                   Executor callbackExecutor);

    public native int confirmChannel(int channelId, int reason, String reasonInfo);

    public native int createChannel(String deviceId, ServiceName serviceName,
                                    ClientChannelOptionsV2 options,
                                    ChannelListener channelListener, Executor callbackExecutor);

    /**
     * Variant that addresses the peer by LinkAddress instead of a device ID string.
     */
    public native int createChannel2(LinkAddress linkAddress, ServiceName serviceName, ClientChannelOptionsV2 options,
                                     ChannelListener channelListener, Executor callbackExecutor);

    public native int destroyChannel(int channelId);

    public native int registerChannelListener(ServiceName serviceName, ServerChannelOptionsV2 options,
                                              ChannelListener channelListener, Executor callbackExecutor);

    /**
     * Counterpart of registerChannelListener, keyed only by service name.
     */
    public native int unregisterChannelListener(ServiceName serviceName);
}
