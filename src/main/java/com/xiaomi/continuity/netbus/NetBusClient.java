/*
 * Process-wide facade that forwards discovery and registration calls to NetBusManager and relays
 * each returned PendingResult to a caller's ResultCallback. Every public method rejects null
 * arguments, calls the manager, then attaches success and error callbacks. PendingResult delivers
 * immediately when it has already finished, so attaching callbacks after the manager call still
 * reports an outcome that completed in between. Callbacks run on whatever executor the
 * PendingResult holds.
 */
package com.xiaomi.continuity.netbus;

import android.content.Context;

import java.util.Objects;

public class NetBusClient {
    private static NetBusClient l1Manager;
    
    private final NetBusManager netBusManager;

    private NetBusClient(Context context) {
        netBusManager = NetBusManager.getInstance(context);
    }

    /**
     * Synchronized, so concurrent first calls create only one instance. Only the first caller's
     * context is used; later contexts are only null-checked.
     */
    public static synchronized NetBusClient getInstance(Context context) {
        Objects.requireNonNull(context);
        if (l1Manager == null) {
            l1Manager = new NetBusClient(context.getApplicationContext());
        }
        return l1Manager;
    }

    /**
     * The listener is handed to the manager for the given code, and the callback reports whether
     * that registration succeeded.
     */
    public void registerDeviceListener(String code, DeviceEventListener listener, ResultCallback callback) {
        Objects.requireNonNull(code);
        Objects.requireNonNull(listener);
        Objects.requireNonNull(callback);
        PendingResult pendingResult = netBusManager.registerDiscoveryListener(code, listener);
        pendingResult
            .setSuccessCallback(ret -> callback.onSuccess(ret))
            .setErrorCallback((errCode, errMsg) -> callback.onError(errCode, errMsg));
    }

    /**
     * Passes the uuid to netBusManager.registerService and reports that call's outcome through the
     * callback.
     */
    public void connect(String uuid, ResultCallback callback) {
        Objects.requireNonNull(uuid);
        Objects.requireNonNull(callback);
        PendingResult pendingResult = netBusManager.registerService(uuid);
        pendingResult
            .setSuccessCallback(ret -> callback.onSuccess(ret))
            .setErrorCallback((errCode, errMsg) -> callback.onError(errCode, errMsg));
    }

    /**
     * Both code and options go to the manager unchanged; success and error come back through the
     * same callback.
     */
    public void startDiscovery(String code, StartDiscoveryOptions options, ResultCallback callback) {
        Objects.requireNonNull(code);
        Objects.requireNonNull(options);
        Objects.requireNonNull(callback);
        PendingResult pendingResult = netBusManager.startDiscovery(code, options);
        pendingResult
            .setSuccessCallback(ret -> callback.onSuccess(ret))
            .setErrorCallback((errCode, errMsg) -> callback.onError(errCode, errMsg));
    }

    /**
     * Mirrors startDiscovery, with stop options routed to netBusManager.stopDiscovery.
     */
    public void stopDiscovery(String code, StopDiscoveryOptions options, ResultCallback callback) {
        Objects.requireNonNull(code);
        Objects.requireNonNull(options);
        Objects.requireNonNull(callback);
        PendingResult pendingResult = netBusManager.stopDiscovery(code, options);
        pendingResult
            .setSuccessCallback(ret -> callback.onSuccess(ret))
            .setErrorCallback((errCode, errMsg) -> callback.onError(errCode, errMsg));
    }
}
