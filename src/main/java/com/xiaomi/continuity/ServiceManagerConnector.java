/*
 * Binds to a service class named by package and class in an explicit intent, and turns the
 * resulting binder into an IContinuityServiceManager, supplying the base connector with that
 * intent, capability flags, a timeout and a job handler. ContinuityServiceClient creates one per
 * client and runs its service lookups through it.
 */
package com.xiaomi.continuity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.xiaomi.continuity.netbus.BuildInfo;

import connector.ServiceConnector;

/**
 * Connects to the continuity service manager of the Mi Connect service.
 */
public class ServiceManagerConnector extends ServiceConnector.BaseConnector {
    private static volatile HandlerThread handlerThread;

    public ServiceManagerConnector(Context context) {
        super(context, new Intent().setClassName("com.xiaomi.mi_connect_service", "com.xiaomi.continuity.ContinuityServiceManagerService"), BuildInfo.getCapabilityFlags(), null);
    }

    @Override
    public IContinuityServiceManager binderAsInterface(IBinder service) {
        return IContinuityServiceManager.Stub.asInterface(service);
    }

    @Override
    public long getAutoDisconnectTimeoutMs() {
        return -1L;
    }

    @Override
    public Handler getJobHandler() {
        // Each call creates a new Handler, but all of them share the single looper of the static
        // thread below.
        return new Handler(getHandlerThread().getLooper());
    }

    private static HandlerThread getHandlerThread() {
        // Double-checked locking: the volatile field lets the unlocked check see a thread that is
        // already started, and the second check inside the lock keeps two callers from each
        // starting one.
        if (handlerThread == null) {
            synchronized (ServiceManagerConnector.class) {
                if (handlerThread == null) {
                    handlerThread = new HandlerThread("continuity-service-manager-connector", 0);
                    handlerThread.start();
                }
            }
        }
        return handlerThread;
    }
}
