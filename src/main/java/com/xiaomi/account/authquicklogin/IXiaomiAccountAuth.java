/*
 * Hand-written Binder contract with a single call, operation, which sends a request Bundle plus a
 * callback binder and returns a Bundle. Stub is the receiving side: onTransact checks the
 * interface token, decodes the arguments, calls operation and writes the reply. AuthProxy is the
 * calling side and writes the same fields in the same order. The write order in AuthProxy must
 * match the read order in onTransact: token, presence flag with Bundle, then strong binder; the
 * reply carries the exception header, then a presence flag with Bundle. Default does nothing and
 * returns null.
 */
package com.xiaomi.account.authquicklogin;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IXiaomiAccountAuth extends IInterface {

    String DESCRIPTOR = "com.xiaomi.account.authquicklogin.IXiaomiAccountAuth";

    Bundle operation(Bundle request, IXiaomiAccountAuthResponse response) throws RemoteException;


    abstract class AuthParcelHelper {

        /**
         * Reads the int flag first: nonzero means an object follows, 0 means null; this must
         * mirror writeParcelable exactly.
         */
        private static Object readParcelable(Parcel source, Parcelable.Creator creator) {
            if (source.readInt() != 0) {
                return creator.createFromParcel(source);
            }
            return null;
        }

        /**
         * A null request is written as a single int 0, and readParcelable on the other side turns
         * that back into null.
         */
        private static void writeParcelable(Parcel dest, Parcelable object, int parcelableFlag) {
            if (object != null) {
                dest.writeInt(1);
                object.writeToParcel(dest, parcelableFlag);
            } else {
                dest.writeInt(0);
            }
        }
    }

    abstract class Stub extends Binder implements IXiaomiAccountAuth {

        /**
         * The only transaction code, and the proxy and stub must agree on it.
         */
        static final int TRANSACTION_operation = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // object directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** 从IBinder获取对应的接口，若客户端处于同一个进程，就不会基于Binder实时通信 */
        public static IXiaomiAccountAuth asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IXiaomiAccountAuth) {
                return (IXiaomiAccountAuth) iin;
            }
            // A binder from another process gets wrapped so calls travel through transact.
            return new AuthProxy(binder);
        }


        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For codes in the user range, enforceInterface rejects parcels whose token does not
            // match DESCRIPTOR.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // Answers the framework's descriptor query without calling operation.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_operation: {
                    // Reads in the proxy's write order; a null callback binder makes asInterface
                    // return null, so operation receives a null response.
                    Bundle parameters = (Bundle) AuthParcelHelper.readParcelable(data, Bundle.CREATOR);
                    IXiaomiAccountAuthResponse respose = IXiaomiAccountAuthResponse.Stub.asInterface(data.readStrongBinder());
                    Bundle returnValue = operation(parameters, respose);
                    // The success header must come before the result so that the proxy's
                    // readException passes.
                    reply.writeNoException();
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the Bundle as a
                    // return value.
                    AuthParcelHelper.writeParcelable(reply, returnValue, 1);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class AuthProxy implements IXiaomiAccountAuth {

            private IBinder remote;

            AuthProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public Bundle operation(Bundle request, IXiaomiAccountAuthResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle return_value;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    AuthParcelHelper.writeParcelable(_data, request, 0);
                    _data.writeStrongInterface(response);
                    // Flags 0 make the call synchronous: it blocks until the remote side replies.
                    remote.transact(Stub.TRANSACTION_operation, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote before the result is read.
                    _reply.readException();
                    return_value = (Bundle) AuthParcelHelper.readParcelable(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return return_value;
            }

        }

    }

    /**
     * Inert implementation: returns null and has no binder.
     */
    class Default implements IXiaomiAccountAuth {

        @Override
        public Bundle operation(Bundle request, IXiaomiAccountAuthResponse response) {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
