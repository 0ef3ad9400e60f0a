package com.xiaomi.udevid;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of UDevIdService: the UDevId of the system account, in a Bundle under "UDEVID"
 * (with "ERROR_MSG" when the caller is refused).
 */
public interface IUDevIdService extends IInterface {

    Bundle getUDevIdFromSystemAccount(Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements IUDevIdService {
        private static final String DESCRIPTOR = "com.xiaomi.udevid.IUDevIdService";
        static final int TRANSACTION_GET_UDEVID = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUDevIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IUDevIdService) {
                return (IUDevIdService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_GET_UDEVID) {
                data.enforceInterface(DESCRIPTOR);
                Bundle result = getUDevIdFromSystemAccount(data.readBundle(getClass().getClassLoader()));
                reply.writeNoException();
                reply.writeBundle(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUDevIdService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle getUDevIdFromSystemAccount(Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeBundle(extras);
                    remote.transact(TRANSACTION_GET_UDEVID, data, reply, 0);
                    reply.readException();
                    return reply.readBundle(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
