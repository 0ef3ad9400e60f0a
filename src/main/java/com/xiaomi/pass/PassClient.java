package com.xiaomi.pass;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import miui.os.Build;

public class PassClient {
    public static final String PASS_PKG_NAME = "com.xiaomi.pass";
    public static final String PASS_REMOTE_SERVICE_NAME = "com.xiaomi.pass.PassRemoteService";

    /**
     * It will invoke com.xiaomi.pass.PassRemoteService to get the service info.
     * It is the same as {@link #waitAndGetPassInfo(android.content.Context, long)},
     * and the default time limit is 3000(ms)
     */
    public static String waitAndGetPassInfo(Context context) {
        return waitAndGetPassInfo(context, 3000L);
    }

    /**
     * It will invoke com.xiaomi.pass.PassRemoteService to bind service in this method.
     * It must not be called on the UI thread.
     *
     * @param timeout the time limit for getting service info
     *
     * @return the service info, or null if it could not be fetched in time. */
    public static String waitAndGetPassInfo(Context context, long timeout) {
        // Service connection callbacks arrive on the main thread, so blocking it in future.get
        // would keep the result from being set until the timeout passes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new RuntimeException("This method cannot be invoked in UI thread.");
        }

        String info = null;
        final PassFuture<String> future = new PassFuture<String>();
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName(PASS_PKG_NAME, PASS_REMOTE_SERVICE_NAME));
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                IPassInfoAidlInterface proxyService = IPassInfoAidlInterface.Stub.asInterface(service);
                try {
                    // If getInfo throws, the future stays incomplete and the caller gets null once
                    // the timeout passes.
                    future.setResult(proxyService.getInfo());
                } catch (RemoteException e) {
                    Log.d(PASS_PKG_NAME, Log.getStackTraceString(e));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(PASS_PKG_NAME, "onServiceDisconnected: " + Thread.currentThread().getName());
            }
        };
        try {
            context.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
            // A timeout, interruption or bind failure is caught below, leaving info null.
            info = future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.e(PASS_PKG_NAME, Log.getStackTraceString(e));
        }
        // This unbind runs whether or not a result arrived, so no connection is kept after
        // returning.
        context.unbindService(conn);

        return info;
    }

    public static void startPassApp(Context context) {
        Intent intent = new Intent("com.xiaomi.pass.MAIN_ACTIVITY");
        intent.setPackage(PASS_PKG_NAME);
        context.startActivity(intent);
    }

    public static boolean isXMPassInstalled(Context context) {
        // Tablets and international builds always report false, even with the package present.
        return !Build.IS_TABLET && !Build.IS_INTERNATIONAL_BUILD && isInstalled(context);
    }

    private static boolean isInstalled(Context context) {
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(PASS_PKG_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // NameNotFoundException leaves pkgInfo null, which reads as not installed.
        return pkgInfo != null;
    }

    /**
     * A future that is only completed through {@link #setResult(Object)}.
     */
    private static class PassFuture<V> extends FutureTask<V> {
        public PassFuture() {
            // The callable runs only if run() is called, which this class never does, so setResult
            // is the only way to complete the future.
            super(new Callable<V>() {
                @Override
                public V call() throws Exception {
                    throw new IllegalStateException("this should never be called");
                }
            });
        }

        public void setResult(V v) {
            set(v);
        }
    }
}
