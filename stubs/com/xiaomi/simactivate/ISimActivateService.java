package com.xiaomi.simactivate;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the binder interface of the phone maker's SIM activation system service, which
 * this machine doesn't have. It carries the two calls the app makes (isSupported, invoke) over a
 * binder; a service that implements Stub answers them.
 */
public interface ISimActivateService extends IInterface {

    int isSupported(String function, Bundle args) throws RemoteException;

    Bundle invoke(String function, Bundle args) throws RemoteException;

    abstract class Stub extends Binder implements ISimActivateService {
        private static final String DESCRIPTOR = "com.xiaomi.simactivate.ISimActivateService";
        static final int TRANSACTION_IS_SUPPORTED = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_INVOKE = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISimActivateService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISimActivateService) {
                return (ISimActivateService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_IS_SUPPORTED && code != TRANSACTION_INVOKE) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String function = data.readString();
            Bundle args = data.readBundle(getClass().getClassLoader());
            reply.writeNoException();
            if (code == TRANSACTION_IS_SUPPORTED) {
                reply.writeInt(isSupported(function, args));
            } else {
                reply.writeBundle(invoke(function, args));
            }
            return true;
        }

        private static class Proxy implements ISimActivateService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, String function, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(function);
                    data.writeBundle(args);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int isSupported(String function, Bundle args) throws RemoteException {
                Parcel reply = call(TRANSACTION_IS_SUPPORTED, function, args);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Bundle invoke(String function, Bundle args) throws RemoteException {
                Parcel reply = call(TRANSACTION_INVOKE, function, args);
                try {
                    return reply.readBundle(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
