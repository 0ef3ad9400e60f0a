/*
 * Process-wide entry point for channel operations. A single lazily built instance wraps a native
 * channel manager and forwards create, destroy, confirm and server-listener registration to it,
 * first rejecting null arguments and converting the public option types to their V2 forms. It also
 * listens for service binder death and, after a short debounce, posts every queued task in its
 * listener list to the main thread.
 */
package com.xiaomi.continuity.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.continuity.ConnectionListener;
import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.netbus.BuildInfo;
import com.xiaomi.continuity.netbus.utils.Log;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class ChannelManager {
    private static final String LOG_TAG = "ContinuityChannel.Manager";

    /**
     * Guarded by the class lock in getInstance; once set, it is never replaced.
     */
    private static ChannelManager instance;
    private final NChannelManager nativeManager;
    /**
     * Static but assigned in the constructor, so getApiFeature reads whichever connection manager
     * the singleton was built with.
     */
    private static ContinuityConnectionManager connectionManager;

    /**
     * Tasks posted here run on the main thread, whatever thread reported the binder death.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write list, so the loop in notifyBinderDied cannot fail with a concurrent
     * modification error if the list changes during iteration.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();


    /**
     * Posts each task instead of running it, so every task runs later on the main thread and none
     * blocks the caller.
     */
    private synchronized void notifyBinderDied() {
        Log.d(LOG_TAG, "binderDied need notify app." + "size=" + listeners.size());
        for (Runnable task : listeners) {
            mainHandler.post(task);
        }
    }

    /**
     * Kept as one Runnable instance so that removeCallbacks can find and cancel an already pending
     * post of it.
     */
    private final Runnable binderDiedTask = this::notifyBinderDied;

    private ChannelManager(Context context, ContinuityConnectionManager continuityConnectionManager) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(continuityConnectionManager);
        ChannelManager.connectionManager = continuityConnectionManager;
        // The application context is passed on, so the native side does not hold the caller's
        // possibly shorter-lived context.
        nativeManager = new NChannelManager(context.getApplicationContext(), continuityConnectionManager);

        continuityConnectionManager.addServiceListener(new ConnectionListener() {
            @Override
            public void onBinderDied() {
                Log.i(LOG_TAG, "onBinderDied.");
                // Debounce: removing the pending task before reposting means several deaths close
                // together yield one notification; deaths at 0 ms and 30 ms notify once, at 130
                // ms.
                mainHandler.removeCallbacks(binderDiedTask);
                mainHandler.postDelayed(binderDiedTask, 100);
            }
        });
    }

    /**
     * The context argument matters only on the first call; later calls return the existing
     * instance and ignore their context.
     */
    public static synchronized ChannelManager getInstance(Context context) {
        if (instance == null) {
            ContinuityConnectionManager connectionManager = ContinuityConnectionManager.getInstance(context);
            instance = new ChannelManager(context, connectionManager);
        }
        return instance;
    }

    /**
     * @param replyCode The result of whether to receive a channel. See {@link ChannelVerifyConfirmCode}.
     * @param reason reason of {@link #confirmChannel(int, int)} when replyCode is refused.
     *               See {@link ChannelReason}
     */
    public int confirmChannel(int replyCode, int reason) {
        // Forwards both codes unchanged and passes null for the extra reason text.
        return nativeManager.confirmChannel(replyCode, reason, null);
    }

    /**
     * 由发起侧根据设备ID发起创建Channel.
     *
     * @param remoteDevice 远端设备ID
     * @param serviceName  服务唯一名字
     * @param options    客户端的一些扩展属性
     * @param channelListener 回调listener
     * @param callbackExecutor 回调线程
     */
    public int createChannel(String remoteDevice, ServiceName serviceName, ClientChannelOptions options,
                             ChannelListener channelListener, Executor callbackExecutor) {
        Objects.requireNonNull(remoteDevice);
        Objects.requireNonNull(serviceName);
        Objects.requireNonNull(options);
        Objects.requireNonNull(channelListener);
        Objects.requireNonNull(callbackExecutor);

        Log.i(LOG_TAG, "createChannel by device ID, version:" + BuildInfo.getVersionName());

        // The native layer takes only the V2 options type, so the caller's options are wrapped
        // before the call.
        ClientChannelOptionsV2 v2 = new ClientChannelOptionsV2(options);
        return nativeManager.createChannel(remoteDevice, serviceName, v2, channelListener, callbackExecutor);
    }

    /**
     * 销毁channel.
     */
    public int destroyChannel(int channelId) {
        return nativeManager.destroyChannel(channelId);
    }

    /**
     * Delegates to the connection manager stored by the constructor.
     */
    public String getApiFeature() {
        return connectionManager.getApiFeature();
    }

    /**
     * 启动服务端监听.
     *
     * @param serviceName    服务唯一名字
     * @param options  服务端的一些扩展属性
     * @param channelListener 通知回调listener
     * @param callbackExecutor 回调线程
     */
    public int registerChannelListener(ServiceName serviceName, ServerChannelOptions options,
                                       ChannelListener channelListener, Executor callbackExecutor) {
        Objects.requireNonNull(serviceName);
        Objects.requireNonNull(options);
        Objects.requireNonNull(channelListener);
        Objects.requireNonNull(callbackExecutor);

        // Logging reads the trust level from the original options; the native call receives the V2
        // copy.
        ServerChannelOptionsV2 v2 = new ServerChannelOptionsV2(options);
        Log.i(LOG_TAG, "registerChannelListener"
                + ", serviceName: " + serviceName.toMergeString()
                + ", trustLevel:" + options.getTrustLevel()
                + ", listener:" + channelListener.getClass().getSimpleName()
                + ", version:" + BuildInfo.getVersionName());

        return nativeManager.registerChannelListener(serviceName, v2, channelListener, callbackExecutor);
    }

}
