package com.xiaomi.phonenum.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Binds a service and blocks until it is connected. Not for the main thread, where the connection
 * callback is delivered.
 */
public class ServiceBindWaiter {
    private static final long TIMEOUT_MILLIS = 10000;

    public static class ServiceBindFailedException extends Exception {
        public ServiceBindFailedException(String message) {
            super(message);
        }
    }

    public static class ServiceBindTimeoutException extends Exception {
        public ServiceBindTimeoutException(String message) {
            super(message);
        }
    }

    public static class ServiceBindResult {
        public final IBinder binder;
        private final ServiceConnection connection;

        ServiceBindResult(IBinder binder, ServiceConnection connection) {
            this.binder = binder;
            this.connection = connection;
        }

        public void unbind(Context context) {
            context.unbindService(connection);
        }
    }

    public static ServiceBindResult bindAndWait(Context context, Intent intent)
            throws ServiceBindFailedException, ServiceBindTimeoutException, InterruptedException {
        final CountDownLatch connected = new CountDownLatch(1);
        final IBinder[] binderRef = new IBinder[1];
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binderRef[0] = service;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            context.unbindService(connection);
            throw new ServiceBindFailedException("bind failed: " + intent);
        }
        try {
            if (!connected.await(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS) || binderRef[0] == null) {
                context.unbindService(connection);
                throw new ServiceBindTimeoutException("bind timeout: " + intent);
            }
        } catch (InterruptedException e) {
            context.unbindService(connection);
            throw e;
        }
        return new ServiceBindResult(binderRef[0], connection);
    }
}
