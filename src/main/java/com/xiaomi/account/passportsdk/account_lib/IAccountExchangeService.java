package com.xiaomi.account.passportsdk.account_lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.accountsdk.account.data.AccountInfo;

/**
 * The binder interface through which apps that hold the account exchange it: one app asks another
 * for its account, or offers its own. {@link Stub} is what the service returns from onBind;
 * {@link Stub#asInterface} gives a caller its proxy.
 */
public interface IAccountExchangeService extends IInterface {
    String DESCRIPTOR = "com.xiaomi.account.passportsdk.account_lib.IAccountExchangeService";

    AccountInfo getNullableAccount(String packageName) throws RemoteException;

    void tryAddAccount(AccountInfo account, String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IAccountExchangeService {
        static final int TRANSACTION_GET_NULLABLE_ACCOUNT = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_TRY_ADD_ACCOUNT = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAccountExchangeService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAccountExchangeService) {
                return (IAccountExchangeService) local;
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
            if (code == TRANSACTION_GET_NULLABLE_ACCOUNT) {
                data.enforceInterface(DESCRIPTOR);
                AccountInfo account = getNullableAccount(data.readString());
                reply.writeNoException();
                if (account == null) {
                    reply.writeInt(0);
                } else {
                    reply.writeInt(1);
                    account.writeToParcel(reply, 0);
                }
                return true;
            }
            if (code == TRANSACTION_TRY_ADD_ACCOUNT) {
                data.enforceInterface(DESCRIPTOR);
                AccountInfo account = data.readInt() != 0 ? AccountInfo.CREATOR.createFromParcel(data) : null;
                tryAddAccount(account, data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements IAccountExchangeService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public AccountInfo getNullableAccount(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    remote.transact(TRANSACTION_GET_NULLABLE_ACCOUNT, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? AccountInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void tryAddAccount(AccountInfo account, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (account == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    }
                    data.writeString(packageName);
                    remote.transact(TRANSACTION_TRY_ADD_ACCOUNT, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
