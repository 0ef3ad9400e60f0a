package com.xiaomi.accountsdk.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface through which Find Device asks this app to remove the account.
 */
public interface IFindDeviceRemoveAccountService extends IInterface {

    boolean removeAccount() throws RemoteException;

    abstract class Stub extends Binder implements IFindDeviceRemoveAccountService {
        private static final String DESCRIPTOR = "com.xiaomi.accountsdk.account.IFindDeviceRemoveAccountService";
        static final int TRANSACTION_removeAccount = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_removeAccount) {
                data.enforceInterface(DESCRIPTOR);
                boolean result = removeAccount();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
