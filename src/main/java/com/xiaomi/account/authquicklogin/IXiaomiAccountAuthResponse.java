/*
 * Hand-written one-way Binder callback through which the auth service delivers a result Bundle to
 * the client. Stub decodes the call and invokes onResult. AuthResponseProxy sends it with
 * FLAG_ONEWAY, so the sender does not wait and no reply or remote exception comes back.
 * AuthResponseParcelHelper encodes a nullable Bundle as an int presence flag followed by the
 * object. The proxy's write order (token, then flag with Bundle) must match the order in which
 * onTransact reads.
 */
package com.xiaomi.account.authquicklogin;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IXiaomiAccountAuthResponse extends IInterface {

    String DESCRIPTOR = "com.xiaomi.account.authquicklogin.IXiaomiAccountAuthResponse";

    void onResult(Bundle result) throws RemoteException;


    abstract class AuthResponseParcelHelper {

        /**
         * A nonzero flag means a Bundle follows; 0 means null.
         */
        private static Object readParcelable(Parcel source, Parcelable.Creator creator) {
            if (source.readInt() != 0) {
                return creator.createFromParcel(source);
            }
            return null;
        }

        /**
         * Writes 1 followed by the object, or 0 alone for null.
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

    abstract class Stub extends Binder implements IXiaomiAccountAuthResponse {

        /**
         * The only transaction code; proxy and stub must agree on it.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Lets asInterface find this object through queryLocalInterface for callers in the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** 从IBinder获取对应的接口，若客户端处于同一个进程，就不会基于Binder实时通信 */
        public static IXiaomiAccountAuthResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IXiaomiAccountAuthResponse) {
                return (IXiaomiAccountAuthResponse) iin;
            }
            return new AuthResponseProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Rejects user-range calls whose interface token does not match DESCRIPTOR.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onResult: {
                    // A null result sent by the proxy arrives here as null.
                    Bundle bundle = (Bundle) AuthResponseParcelHelper.readParcelable(data, Bundle.CREATOR);
                    onResult(bundle);
                    // No reply is written because the call is one-way and the proxy passes no
                    // reply parcel.
                    return true;
                }

                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class AuthResponseProxy implements IXiaomiAccountAuthResponse {

            private IBinder remote;

            AuthResponseProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                // Only a data parcel is needed, since a one-way call returns nothing.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    AuthResponseParcelHelper.writeParcelable(_data, result, 0);
                    // FLAG_ONEWAY returns once the call is queued, so failures inside the remote
                    // onResult are not reported here.
                    remote.transact(Stub.TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

        }
    }

    /**
     * Inert implementation that ignores results.
     */
    class Default implements IXiaomiAccountAuthResponse {

        @Override
        public void onResult(Bundle result) {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
