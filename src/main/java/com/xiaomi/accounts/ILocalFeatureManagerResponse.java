package com.xiaomi.accounts;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder callback through which a local-feature flow answers the process that started it: a result
 * bundle or an error. {@link Stub} is what the asking process implements; {@link Stub#asInterface} gives
 * the answering side its proxy.
 */
public interface ILocalFeatureManagerResponse extends IInterface {
    String DESCRIPTOR = "com.xiaomi.accounts.ILocalFeatureManagerResponse";

    void onResult(Bundle result) throws RemoteException;

    void onError(int errorCode, String errorMessage) throws RemoteException;

    abstract class Stub extends Binder implements ILocalFeatureManagerResponse {
        static final int TRANSACTION_ON_RESULT = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_ON_ERROR = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILocalFeatureManagerResponse asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILocalFeatureManagerResponse) {
                return (ILocalFeatureManagerResponse) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_ON_RESULT:
                    data.enforceInterface(DESCRIPTOR);
                    onResult(data.readBundle(getClass().getClassLoader()));
                    return true;
                case TRANSACTION_ON_ERROR:
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readInt(), data.readString());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ILocalFeatureManagerResponse {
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
            public void onError(int errorCode, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    remote.transact(TRANSACTION_ON_ERROR, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
