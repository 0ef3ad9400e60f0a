/* Stand-in for the phone maker's continuity SDK (outside code): the system service is never present, so no other device is ever found. */
package com.xiaomi.continuity.netbus;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public class ServiceConnector<T extends IInterface> {
    public interface Converter<T> {
        T asInterface(IBinder binder);
    }

    public interface ServiceTask<T> {
        void run(T service) throws RemoteException;
    }

    public interface ErrorHandler {
        void onError(Exception e);
    }

    private final String tag;

    public ServiceConnector(Context context, Intent intent, String tag, Converter<T> converter, Runnable onBinderDied) {
        this.tag = tag;
    }

    /** The continuity service is not on this device, so every task fails at once. */
    public void executeWithService(ServiceTask<T> task, ErrorHandler errorHandler) {
        errorHandler.onError(new RemoteException(tag + ": continuity service unavailable"));
    }
}
