package com.xiaomi.accountsdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.passport.IPassportCommonService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import common.Logger;

/**
 * Asks the system account's common service ({@code IPassportCommonService}) for the device's
 * information. Not on the main thread: it waits for the service.
 */
public class DeviceInfoFetcher {
    private static final String TAG = "DeviceInfoFetcher";
    static final String SYSTEM_ACCOUNT_PACKAGE = "com.xiaomi.account";
    static final String COMMON_SERVICE = "com.xiaomi.account.service.PassportCommonService";

    private static Intent serviceIntent() {
        return new Intent().setClassName(SYSTEM_ACCOUNT_PACKAGE, COMMON_SERVICE);
    }

    /**
     * Whether another app, the system account, offers the device id. The system account itself
     * makes its own.
     */
    public static boolean isSupportSystemAccountDeviceId(Context context) {
        if (SYSTEM_ACCOUNT_PACKAGE.equals(context.getPackageName())) {
            return false;
        }
        ResolveInfo info = context.getPackageManager().resolveService(serviceIntent(), 0);
        return info != null;
    }

    /**
     * Binds to the service, asks for the information that {@code flags} selects and unbinds. A
     * service that does not answer within {@code timeoutMillis} gives ERROR_TIME_OUT.
     * {@code important} binds with {@link Context#BIND_IMPORTANT}.
     */
    public static DeviceInfoResult fetchDeviceInfo(Context context, String sid, int flags, long timeoutMillis, boolean important) {
        final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        int bindFlags = Context.BIND_AUTO_CREATE | (important ? Context.BIND_IMPORTANT : 0);
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!appContext.bindService(serviceIntent(), connection, bindFlags)) {
            return new DeviceInfoResult.Builder(null).setErrorCode(DeviceInfoResult.ErrorCode.ERROR_UNKNOWN)
                    .setErrorMessage("bind service failed").build();
        }
        try {
            IBinder binder = binders.poll(timeoutMillis, TimeUnit.MILLISECONDS);
            if (binder == null) {
                return new DeviceInfoResult.Builder(null).setErrorCode(DeviceInfoResult.ErrorCode.ERROR_TIME_OUT)
                        .setErrorMessage("service not connected in " + timeoutMillis + "ms").build();
            }
            return IPassportCommonService.Stub.asInterface(binder).getDeviceInfo(sid, flags);
        } catch (InterruptedException | RemoteException e) {
            Logger.warn(TAG, "fetchDeviceInfo", e);
            return new DeviceInfoResult.Builder(null).setErrorCode(DeviceInfoResult.ErrorCode.ERROR_EXECUTION_EXCEPTION)
                    .setErrorMessage(e.toString()).setStackTrace(Log.getStackTraceString(e)).build();
        } finally {
            appContext.unbindService(connection);
        }
    }
}
