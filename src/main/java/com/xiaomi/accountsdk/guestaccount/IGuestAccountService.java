package com.xiaomi.accountsdk.guestaccount;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of the guest account service that other apps bind to: the guest account
 * (with a service token) for a service id, the same with a renewed token, the user id kept on this
 * device, and the note that the user accepted the account's terms. Each answer is a result bundle.
 */
public interface IGuestAccountService extends IInterface {
    String DESCRIPTOR = "com.xiaomi.accountsdk.guestaccount.IGuestAccountService";

    Bundle getGuestAccount(Bundle extras, IGuestAccountIntentHandler intentHandler) throws RemoteException;

    Bundle renewServiceToken(Bundle extras, IGuestAccountIntentHandler intentHandler) throws RemoteException;

    Bundle getStoredUserId(Bundle extras) throws RemoteException;

    void onXiaomiAccountCTAAllowed() throws RemoteException;

    abstract class Stub extends Binder implements IGuestAccountService {
        static final int TRANSACTION_GET_GUEST_ACCOUNT = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_RENEW_SERVICE_TOKEN = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_GET_STORED_USER_ID = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_CTA_ALLOWED = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGuestAccountService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGuestAccountService) {
                return (IGuestAccountService) local;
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
            if (code < TRANSACTION_GET_GUEST_ACCOUNT || code > TRANSACTION_CTA_ALLOWED) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == TRANSACTION_CTA_ALLOWED) {
                onXiaomiAccountCTAAllowed();
                reply.writeNoException();
                return true;
            }
            Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            Bundle result;
            if (code == TRANSACTION_GET_STORED_USER_ID) {
                result = getStoredUserId(extras);
            } else {
                IGuestAccountIntentHandler handler = IGuestAccountIntentHandler.Stub.asInterface(data.readStrongBinder());
                result = code == TRANSACTION_GET_GUEST_ACCOUNT
                        ? getGuestAccount(extras, handler) : renewServiceToken(extras, handler);
            }
            reply.writeNoException();
            writeOrNull(reply, result);
            return true;
        }

        static void writeOrNull(Parcel parcel, Bundle value) {
            if (value == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                value.writeToParcel(parcel, 0);
            }
        }

        private static final class Proxy implements IGuestAccountService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle getGuestAccount(Bundle extras, IGuestAccountIntentHandler intentHandler) throws RemoteException {
                return call(TRANSACTION_GET_GUEST_ACCOUNT, extras, intentHandler, true);
            }

            @Override
            public Bundle renewServiceToken(Bundle extras, IGuestAccountIntentHandler intentHandler) throws RemoteException {
                return call(TRANSACTION_RENEW_SERVICE_TOKEN, extras, intentHandler, true);
            }

            @Override
            public Bundle getStoredUserId(Bundle extras) throws RemoteException {
                return call(TRANSACTION_GET_STORED_USER_ID, extras, null, false);
            }

            @Override
            public void onXiaomiAccountCTAAllowed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_CTA_ALLOWED, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private Bundle call(int code, Bundle extras, IGuestAccountIntentHandler handler, boolean withHandler)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeOrNull(data, extras);
                    if (withHandler) {
                        data.writeStrongBinder(handler == null ? null : handler.asBinder());
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
