/*
 * Binder interface through which an authorization flow reports its outcome across processes:
 * success, error, cancel or service unavailable. Stub is the receiving side, and a local
 * implementation extends it. asInterface gives callers either that local object directly or a
 * StubProxy that turns each call into a transaction with a matching code. Parcelable arguments are
 * framed by ParcelHelper with a leading int flag so that null can cross. Default is a do-nothing
 * implementation.
 */
package com.xiaomi.account.sns.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISNSAuthResponse extends IInterface {
    /**
     * Must match on both sides: the proxy writes it as the interface token and onTransact enforces
     * it.
     */
    String DESCRIPTOR = "com.xiaomi.account.sns.lib.ISNSAuthResponse";

    void onCancel() throws RemoteException;
    void onError(SNSAuthError snsError) throws RemoteException;
    void onServiceUnavailable() throws RemoteException;
    void onSuccess(SNSAuthResult snsAuthResult) throws RemoteException;

    /**
     * writeParcelable writes 1 and then the object, or 0 for null, and readParcelable reads that
     * flag back, so both sides must frame arguments through these helpers.
     */
    abstract class ParcelHelper {
        private static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        private static void writeParcelable(Parcel parcel, Parcelable parcelable, int i) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, i);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    abstract class Stub extends Binder implements ISNSAuthResponse {
        /**
         * These codes must agree with the case labels in onTransact, for example onSuccess is 1 on
         * both sides.
         */
        static final int TRANSACTION_onCancel = 3;
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onServiceUnavailable = 4;
        static final int TRANSACTION_onSuccess = 1;

        /**
         * Returns null for a null binder; when the binder was attached in this process under this
         * descriptor the object itself is returned with no marshalling, otherwise it is wrapped in
         * a StubProxy.
         */
        public static ISNSAuthResponse asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterfaceQueryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (iInterfaceQueryLocalInterface == null || !(iInterfaceQueryLocalInterface instanceof ISNSAuthResponse)) ? new StubProxy(iBinder) : (ISNSAuthResponse) iInterfaceQueryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 are the user transaction range and must carry the interface
            // token; system codes such as the interface query skip the check.
            if (i >= 1 && i <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (i) {
                case 1:
                    onSuccess((SNSAuthResult) ParcelHelper.readParcelable(data, SNSAuthResult.CREATOR));
                    // Writing no exception lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                case 2:
                    onError((SNSAuthError) ParcelHelper.readParcelable(data, SNSAuthError.CREATOR));
                    reply.writeNoException();
                    return true;
                case 3:
                    onCancel();
                    reply.writeNoException();
                    return true;
                case 4:
                    onServiceUnavailable();
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query without calling any callback method.
                case INTERFACE_TRANSACTION /* 1598968902 */:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(i, data, reply, flags);
            }
        }

        /**
         * Client side: each method obtains a request and reply parcel, writes the token and any
         * argument, transacts with flags 0 so the call waits for the remote to return, rethrows
         * any exception the remote wrote, and recycles both parcels in finally.
         */
        private static class StubProxy implements ISNSAuthResponse {
            private IBinder remote;

            StubProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_onCancel, parcelObtain, parcelObtain2, 0);
                    parcelObtain2.readException();
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }

            @Override
            public void onError(SNSAuthError snsError) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null error is framed as flag 0 and reaches the remote onError as null.
                    ParcelHelper.writeParcelable(parcelObtain, snsError, 0);
                    this.remote.transact(Stub.TRANSACTION_onError, parcelObtain, parcelObtain2, 0);
                    parcelObtain2.readException();
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }

            @Override
            public void onServiceUnavailable() throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_onServiceUnavailable, parcelObtain, parcelObtain2, 0);
                    parcelObtain2.readException();
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }

            @Override
            public void onSuccess(SNSAuthResult snsAuthResult) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    ParcelHelper.writeParcelable(parcelObtain, snsAuthResult, 0);
                    this.remote.transact(Stub.TRANSACTION_onSuccess, parcelObtain, parcelObtain2, 0);
                    parcelObtain2.readException();
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }
        }

        /**
         * attachInterface registers this object under the descriptor so that queryLocalInterface
         * in asInterface can find it in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }
    }

    /**
     * asBinder returns null, so this implementation cannot be sent through a Parcel as a binder.
     */
    class Default implements ISNSAuthResponse {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(SNSAuthError e) {
        }

        @Override
        public void onServiceUnavailable() {
        }

        @Override
        public void onSuccess(SNSAuthResult r) {
        }
    }
}
