package com.xiaomi.pass;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the binder interface of the Pass app's remote service (com.xiaomi.pass.PassRemoteService),
 * an app this machine doesn't have. It carries the one call the app makes (getInfo) over a binder; a
 * service that implements Stub answers it.
 */
public interface IPassInfoAidlInterface extends IInterface {

    String getInfo() throws RemoteException;

    abstract class Stub extends Binder implements IPassInfoAidlInterface {
        private static final String DESCRIPTOR = "com.xiaomi.pass.IPassInfoAidlInterface";
        static final int TRANSACTION_GET_INFO = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPassInfoAidlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPassInfoAidlInterface) {
                return (IPassInfoAidlInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_GET_INFO) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            reply.writeString(getInfo());
            return true;
        }

        private static class Proxy implements IPassInfoAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_GET_INFO, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
