/*
 * Binder interface through which the activation service reports the outcome of one request back to
 * the caller. The caller creates a Stub whose onTransact unpacks transaction 1 as onResult with an
 * optional Bundle and transaction 2 as onError with a code and message. A Proxy wraps a remote
 * binder and packs calls the same way as one-way transactions. ParcelUtils writes a 1 or 0
 * presence marker before the Bundle, so a null result survives the round trip.
 */
package com.xiaomi.accountsdk.activate;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IActivateServiceResponse extends IInterface {
    public static final String DESCRIPTOR = "com.xiaomi.accountsdk.activate.IActivateServiceResponse";

    void onError(int errorCode, String errorMessage) throws RemoteException;

    void onResult(Bundle result) throws RemoteException;

    public static class Default implements IActivateServiceResponse {
        @Override // com.xiaomi.accountsdk.activate.IActivateServiceResponse
        public void onError(int errorCode, String errorMessage) {
        }

        @Override // com.xiaomi.accountsdk.activate.IActivateServiceResponse
        public void onResult(Bundle result) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IActivateServiceResponse {
        /**
         * These codes must match the Proxy's transact calls: 1 for onResult and 2 for onError.
         */
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onResult = 1;

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, IActivateServiceResponse.DESCRIPTOR);
        }

        /**
         * A binder living in this process returns its local object, so calls skip parceling; a
         * remote one is wrapped in a Proxy, and null stays null.
         */
        public static IActivateServiceResponse asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(IActivateServiceResponse.DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IActivateServiceResponse)) {
                return new Proxy(iBinder);
            }
            return (IActivateServiceResponse) localInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token is checked only for user transaction codes 1 to 16777215; a wrong
            // descriptor makes enforceInterface throw SecurityException.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(IActivateServiceResponse.DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION answers descriptor queries with this interface's name.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(IActivateServiceResponse.DESCRIPTOR);
                return true;
            } else if (code == 1) {
                onResult((Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR));
                return true;
            } else if (code != 2) {
                // Unknown codes fall back to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                onError(data.readInt(), data.readString());
                return true;
            }
        }

        private static class Proxy implements IActivateServiceResponse {
            private IBinder binder;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.binder;
            }

            Proxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override // com.xiaomi.accountsdk.activate.IActivateServiceResponse
            public void onResult(Bundle result) throws RemoteException {
                // Flag 1 is FLAG_ONEWAY, so transact returns without waiting and no reply parcel
                // is needed; a null result is sent as marker 0.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IActivateServiceResponse.DESCRIPTOR);
                    ParcelUtils.writeParcelable(data, result, 0);
                    this.binder.transact(1, data, null, 1);
                } finally {
                    // The parcel goes back to the pool even when transact throws.
                    data.recycle();
                }
            }

            @Override // com.xiaomi.accountsdk.activate.IActivateServiceResponse
            public void onError(int errorCode, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IActivateServiceResponse.DESCRIPTOR);
                    // The code is written before the message, the order in which onTransact reads
                    // them back.
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    this.binder.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    public static abstract class ParcelUtils {
        private static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            // A zero marker means null was written; otherwise the parcelable follows. For example,
            // a null Bundle is sent as the single int 0 and read back as null.
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        private static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }
}
