/*
 * Defines the binder contract a dialog listener uses to act back on the dialog: dismiss it, read
 * its current input values as a Bundle, or push new values into it. asInterface hands out either
 * the local Stub or a Proxy around a remote binder. Stub.onTransact decodes each call code and
 * Proxy encodes it, both passing Bundles with the ParcelUtils presence marker. Default answers
 * each call with nothing and has no binder.
 */
package com.xiaomi.account.remoteui;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IRemoteDialogController extends IInterface {
    String DESCRIPTOR = "com.xiaomi.account.remoteui.IRemoteDialogController";

    void dismiss() throws RemoteException;

    Bundle getUIValues() throws RemoteException;

    void updateUIValues(Bundle values) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteDialogController {
        /**
         * Codes must stay in step with peers built from this contract. They are independent of
         * IRemoteDialogCallback's codes, where 1 means onShow rather than dismiss.
         */
        static final int TRANSACTION_dismiss = 1;
        static final int TRANSACTION_getUIValues = 2;
        static final int TRANSACTION_updateUIValues = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when queryLocalInterface finds one for this DESCRIPTOR, null
         * for a null binder, and a Proxy otherwise.
         */
        public static IRemoteDialogController asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IRemoteDialogController)) {
                return (IRemoteDialogController) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Overrides Binder.onTransact even without the annotation. Each code from
         * FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION is checked for the token before
         * dispatch.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_dismiss: {
                    dismiss();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getUIValues: {
                    // The reply carries the no-exception header first and the result after it,
                    // which is the order Proxy.getUIValues reads back. Flag 1 is
                    // Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
                    Bundle _result = getUIValues();
                    reply.writeNoException();
                    ParcelUtils.writeParcelable(reply, _result, 1);
                    return true;
                }
                case TRANSACTION_updateUIValues: {
                    // A null Bundle from the caller arrives as null, because its marker was 0.
                    updateUIValues((Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Each call is synchronous (flag 0) and recycles its parcels in finally, so a
         * RemoteException from transact or readException still frees them.
         */
        private static class Proxy implements IRemoteDialogController {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void dismiss() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_dismiss, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getUIValues() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                // The result is read from the reply before the parcels are recycled, and returned
                // after that. If the remote side sent no Bundle, null is returned.
                Bundle result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUIValues, data, reply, 0);
                    reply.readException();
                    result = (Bundle) ParcelUtils.readParcelable(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void updateUIValues(Bundle values) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    ParcelUtils.writeParcelable(data, values, 0);
                    mRemote.transact(Stub.TRANSACTION_updateUIValues, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * getUIValues returns null, which is the same value a Proxy caller gets when the remote side
     * reports no values.
     */
    class Default implements IRemoteDialogController {
        @Override
        public void dismiss() {
        }

        @Override
        public Bundle getUIValues() {
            return null;
        }

        @Override
        public void updateUIValues(Bundle values) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Writes 1 and then the object, or 0 alone for null. Reading treats any nonzero int as present
     * and lets the creator read the object that follows.
     */
    abstract class ParcelUtils {
        private static Object readParcelable(Parcel parcel, Parcelable.Creator c) {
            Object r;
            if (parcel.readInt() != 0) {
                r = c.createFromParcel(parcel);
            } else {
                r = null;
            }

            return r;
        }

        private static void writeParcelable(Parcel parcel, Parcelable p, int parcelableFlags) {
            if (p != null) {
                parcel.writeInt(1);
                p.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
