/*
 * DeviceManager is a process-wide client that reaches the NetBus DeviceService through a
 * ServiceConnector and returns PendingResult objects. An API call creates a PendingResult and
 * wraps it in a ResultReceiver together with an extractor. The connector then runs the binder
 * call. The service answers on the receiver, which either stores the extracted value or records
 * the error code and message. Connection or call exceptions reach the same PendingResult through
 * failWith with code -1.
 */
package com.xiaomi.continuity.netbus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.xiaomi.continuity.netbus.utils.Log;

import java.util.Objects;

/**
 * Client for the NetBus device service.
 *
 */
public final class DeviceManager {
    /**
     * Used both as the log tag and as the name given to the ServiceConnector.
     */
    private static final String TAG = "NetBusDeviceManager";

    private final Context context;
    private final ServiceConnector service;
    private final String packageName;

    /**
     * The shared instance, read and written only inside the synchronized getInstance.
     */
    private static DeviceManager instance;

    private DeviceManager(Context context) {
        this.context = context.getApplicationContext();
        Intent connectIntent = new Intent();
        // Targets the service by explicit component: the package comes from BuildInfo and the
        // class name is fixed.
        connectIntent.setClassName(BuildInfo.getServicePackageName(),
                "com.xiaomi.continuity.netbus.service.DeviceService");
        // asInterface turns the raw binder into an IDeviceService proxy. The last argument is a
        // callback that does nothing.
        service = new ServiceConnector(context, connectIntent, TAG, IDeviceService.Stub
                ::asInterface, () -> noop());
        packageName = context.getPackageName();
    }


    /**
     * Gets DeviceManager instance.
     *
     * @param context context
     * @return DeviceManager instance
     */
    public static synchronized DeviceManager getInstance(Context context) {
        Objects.requireNonNull(context);
        // Only the first call's context builds the instance; contexts passed on later calls are
        // ignored.
        if (instance == null) {
            instance = new DeviceManager(context);
        }
        return instance;
    }


    /**
     * Request local device info.
     *
     * @return pending result containing {@link DeviceInfo}
     */
    public PendingResult queryLocalDeviceInfo() {
        PendingResult pending = new PendingResult();
        // On success, the DeviceInfo is taken from the reply bundle's "result" entry.
        ResultReceiver receiver = createReceiver(pending, DeviceManager::parseDeviceInfo);
        // The binder is cast to IDeviceService for the call, and any exception the connector
        // reports is routed to the same pending result.
        service.executeWithService(binder -> requestLocalDeviceInfo(receiver,
                        (IDeviceService) binder),
                e -> failWith(pending, e));
        return pending;
    }


    private static void requestLocalDeviceInfo(ResultReceiver receiver, IDeviceService manager)
            throws RemoteException {
        manager.getLocalDeviceInfo(receiver);
    }


    private static DeviceInfo parseDeviceInfo(Bundle data) {
        // Relies on the receiver having already set its class loader on the bundle so the
        // DeviceInfo can be unparceled.
        return data.getParcelable("result");
    }


    /**
     * The stack frame at index 1 is the method that called createReceiver, for example
     * queryLocalDeviceInfo. It is captured when the receiver is created, so later log lines name
     * the API that started the request.
     */
    private static ResultReceiver createReceiver(
            PendingResult pending, ResultExtractor extractor) {
        // Name of the calling API method, used in the log
        final String methodName = new Throwable().getStackTrace()[1].getMethodName();
        // With a null Handler, ResultReceiver delivers onReceiveResult directly on the calling
        // binder thread.
        return new ResultReceiver(null) {

            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                resultData.setClassLoader(this.getClass().getClassLoader());
                // Code 0 means success and logs an empty message. Any other code reads the
                // service's text from the "message" key.
                String message = resultCode == 0 ? "" :
                        resultData.getString("message");
                Log.d(TAG,
                        "%s result code:%s,message:%s", methodName, resultCode, message);
                if (resultCode == 0) {
                    pending.setResult(extractor.extract(resultData));
                } else {
                    // A non-zero code, such as 3, is passed through unchanged together with the
                    // service's message.
                    pending.setError(resultCode, message);
                }
            }
        };
    }

    private static void failWith(PendingResult pending, Exception e) {
        reportError(e, pending);
    }

    private static void noop() {
        // No-op.
    }

    private static void reportError(Exception e, PendingResult pending) {
        Log.e(TAG, e.getMessage(), e);
        // -1 marks failures raised locally rather than reported by the service. The message may be
        // null if the exception had none.
        pending.setError(-1, e.getMessage());
    }


    /**
     * ResultExtractor maps a successful reply bundle to the object stored in the PendingResult.
     */
    public interface ResultExtractor {
        Object extract(Bundle bundle);
    }
}
