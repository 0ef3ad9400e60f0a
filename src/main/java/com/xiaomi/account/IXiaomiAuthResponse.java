package com.xiaomi.account;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which a screen or service of this app answers its caller later, also
 * across processes: a result bundle, or a cancel.
 */
public interface IXiaomiAuthResponse extends IInterface {

    void onResult(Bundle result) throws RemoteException;

    void onCancel() throws RemoteException;

    abstract class Stub extends Binder implements IXiaomiAuthResponse {
        private static final String DESCRIPTOR = "com.xiaomi.account.IXiaomiAuthResponse";
        static final int TRANSACTION_ON_RESULT = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_ON_CANCEL = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IXiaomiAuthResponse asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IXiaomiAuthResponse) {
                return (IXiaomiAuthResponse) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_ON_RESULT) {
                data.enforceInterface(DESCRIPTOR);
                onResult(data.readBundle(getClass().getClassLoader()));
                return true;
            }
            if (code == TRANSACTION_ON_CANCEL) {
                data.enforceInterface(DESCRIPTOR);
                onCancel();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IXiaomiAuthResponse {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeBundle(result);
                    remote.transact(TRANSACTION_ON_RESULT, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_ON_CANCEL, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
