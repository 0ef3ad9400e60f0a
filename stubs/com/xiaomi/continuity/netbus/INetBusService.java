/* Stand-in for the phone maker's continuity SDK (outside code): the system service is never present, so no other device is ever found. */
package com.xiaomi.continuity.netbus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.ResultReceiver;

public interface INetBusService extends IInterface {
    void registerDiscoveryListener(IBinder client, String serviceId, IDiscoveryListener listener,
                                   ResultReceiver receiver) throws RemoteException;

    void registerDiscoveryListenerV2(IBinder client, String serviceId, IDiscoveryListener listener,
                                     ResultReceiver receiver) throws RemoteException;

    void RegisterService(IBinder client, String serviceId, String packageName, ResultReceiver receiver)
            throws RemoteException;

    void startDiscovery(IBinder client, String serviceId, String packageName, StartDiscoveryOptions options,
                        ResultReceiver receiver) throws RemoteException;

    void stopDiscovery(IBinder client, String serviceId, StopDiscoveryOptions options, ResultReceiver receiver)
            throws RemoteException;

    void getVersion(ResultReceiver receiver) throws RemoteException;

    void getErrMsgMaps(ResultReceiver receiver) throws RemoteException;

    abstract class Stub extends Binder implements INetBusService {
        public static INetBusService asInterface(IBinder binder) {
            return binder == null ? null : (INetBusService) binder.queryLocalInterface(INetBusService.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
