/*
 * Binder interface through which a service hands an app key result back to a client: a JSON
 * string, a status code and a message. Stub is the receiving side: onTransact unmarshals the three
 * fields and calls onGetAppKeyResult. Proxy is the sending side: it marshals the same fields in
 * the same order and makes a synchronous transact. If the remote does not handle the code, Proxy
 * falls back to a process-wide default implementation. Default does nothing.
 */
package com.xiaomi.e2ee.appkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetAppKeyCallback extends IInterface {
    void onGetAppKeyResult(String jsonAesAppKeyInfo, int code, String msg) throws RemoteException;

    abstract class Stub extends Binder implements IGetAppKeyCallback {

        /**
         * Both sides must use the same token. enforceInterface rejects parcels written with any
         * other token.
         */
        private static final String DESCRIPTOR = "com.xiaomi.e2ee.appkey.IGetAppKeyCallback";

        static final int TRANSACTION_onGetAppKeyResult = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Within the same process the local object is returned directly, with no marshalling. A
         * binder from another process is wrapped in a Proxy.
         */
        public static IGetAppKeyCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IGetAppKeyCallback) {
                return (IGetAppKeyCallback) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This is the framework query for the interface token, answered with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onGetAppKeyResult:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads match the Proxy's write
                    // order: string, int, string.
                    onGetAppKeyResult(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGetAppKeyCallback {

            private IBinder remote;

            public static IGetAppKeyCallback sDefaultImpl;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onGetAppKeyResult(String jsonAesAppKeyInfo, int code, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(jsonAesAppKeyInfo);
                    data.writeInt(code);
                    data.writeString(msg);
                    // Flags of 0 make the call synchronous. readException rethrows any exception
                    // that the remote wrote into the reply.
                    boolean _status = remote.transact(TRANSACTION_onGetAppKeyResult, data, reply, 0);
                    // transact returns false when the remote did not handle the code. Only then is
                    // the default implementation used.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGetAppKeyResult(jsonAesAppKeyInfo, code, msg);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Can be set once only; a second call throws. A null argument returns false and leaves the
         * slot empty.
         */
        public static boolean setDefaultImpl(IGetAppKeyCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IGetAppKeyCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    class Default implements IGetAppKeyCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onGetAppKeyResult(String jsonAesAppKeyInfo, int code, String msg) {
        }
    }
}
