package com.xiaomi.accountsdk.guestaccount;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface that an app hands to the guest account service with its request: the
 * service asks it to show a page (an intent) in the app, and it answers whether it did.
 */
public interface IGuestAccountIntentHandler extends IInterface {
    String DESCRIPTOR = "com.xiaomi.accountsdk.guestaccount.IGuestAccountIntentHandler";

    boolean handleIntent(Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements IGuestAccountIntentHandler {
        static final int TRANSACTION_HANDLE_INTENT = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGuestAccountIntentHandler asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGuestAccountIntentHandler) {
                return (IGuestAccountIntentHandler) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_HANDLE_INTENT) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            boolean handled = handleIntent(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            reply.writeInt(handled ? 1 : 0);
            return true;
        }

        private static final class Proxy implements IGuestAccountIntentHandler {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean handleIntent(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    }
                    remote.transact(TRANSACTION_HANDLE_INTENT, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
