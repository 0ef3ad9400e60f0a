/* Stand-in for the phone maker's continuity SDK (outside code): the system service is never present, so no other device is ever found. */
package com.xiaomi.continuity.netbus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.ResultReceiver;

public interface IDeviceService extends IInterface {
    void getLocalDeviceInfo(ResultReceiver receiver) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceService {
        public static IDeviceService asInterface(IBinder binder) {
            return binder == null ? null : (IDeviceService) binder.queryLocalInterface(IDeviceService.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
