/*
 * Defines the binder contract through which a dialog host reports show, dismiss and click events
 * to a listener that may live in another process. Stub decodes incoming transactions and calls the
 * abstract methods, Proxy encodes the same calls into parcels for a remote binder, and asInterface
 * chooses between the local object and a Proxy. ParcelUtils writes an int presence marker before
 * each Bundle so both sides agree on null. Default does nothing.
 */
package com.xiaomi.account.remoteui;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IRemoteDialogCallback extends IInterface {
    String DESCRIPTOR = "com.xiaomi.account.remoteui.IRemoteDialogCallback";

    void onClick(String name, Bundle arguments) throws RemoteException;

    void onDismiss() throws RemoteException;

    void onShow(IRemoteDialogController controller) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteDialogCallback {
        /**
         * Codes must match those of any peer built from this contract. onShow takes 1, which
         * equals FIRST_CALL_TRANSACTION, so all three codes fall in the range that is
         * token-checked in onTransact. Renumbering them breaks calls from peers that still use the
         * old codes.
         */
        static final int TRANSACTION_onClick = 3;
        static final int TRANSACTION_onDismiss = 2;
        static final int TRANSACTION_onShow = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder belongs to this process, the object itself is returned and calls skip
         * parceling; otherwise the binder is wrapped in a Proxy. A null binder gives null.
         */
        public static IRemoteDialogCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IRemoteDialogCallback)) {
                return (IRemoteDialogCallback) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Rejects a call whose parcel does not begin with this DESCRIPTOR token, which each
            // Proxy method writes first.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers the framework's descriptor query, which is outside the checked range.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onShow: {
                    // A null binder from the caller reaches onShow as a null controller, because
                    // asInterface returns null for it.
                    onShow(IRemoteDialogController.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDismiss: {
                    onDismiss();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onClick: {
                    // Reads in the order Proxy.onClick writes: the name string first, then the
                    // presence marker and the Bundle.
                    onClick(data.readString(), (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: each method obtains two parcels, writes the token and its arguments, and
         * blocks in transact (flag 0) until the other side replies. It then rethrows any exception
         * the stub recorded, and recycles both parcels in finally even when transact throws.
         */
        private static class Proxy implements IRemoteDialogCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onShow(IRemoteDialogController controller) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(controller);
                    mRemote.transact(Stub.TRANSACTION_onShow, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDismiss() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onDismiss, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onClick(String name, Bundle arguments) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    // Writes marker 1 followed by the Bundle, or marker 0 alone for null;
                    // readParcelable on the stub side reverses this.
                    ParcelUtils.writeParcelable(data, arguments, 0);
                    mRemote.transact(Stub.TRANSACTION_onClick, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Every method does nothing, and asBinder returns null, so an instance has no binder to send
     * across processes.
     */
    class Default implements IRemoteDialogCallback {
        @Override
        public void onShow(IRemoteDialogController controller) {
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onClick(String name, Bundle arguments) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * The marker is 1 when an object follows and 0 for null. Reading treats any nonzero int as
     * present and lets the creator consume the rest of the object.
     */
    abstract class ParcelUtils {
        private static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            Object result;
            if (parcel.readInt() != 0) {
                result = creator.createFromParcel(parcel);
            } else {
                result = null;
            }

            return result;
        }

        private static void writeParcelable(Parcel parcel, Parcelable parcelable, int parcelableFlags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
