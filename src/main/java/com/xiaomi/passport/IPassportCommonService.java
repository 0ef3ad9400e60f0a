package com.xiaomi.passport;

import android.accounts.Account;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.accountsdk.service.DeviceInfoResult;

/**
 * The binder interface of the common service that other apps bind to: the device's information,
 * data of the system account, and the account's user data. {@link Stub} is what the service
 * returns from onBind; {@link Stub#asInterface} gives a caller its proxy.
 */
public interface IPassportCommonService extends IInterface {
    String DESCRIPTOR = "com.xiaomi.passport.IPassportCommonService";

    DeviceInfoResult getDeviceInfo(String sid, int flags) throws RemoteException;

    Bundle getSystemAccountData(String[] keys) throws RemoteException;

    String[] getUserData(Account account, String sid, String[] keys) throws RemoteException;

    void setUserData(Account account, String sid, String[] keys, String[] values) throws RemoteException;

    abstract class Stub extends Binder implements IPassportCommonService {
        static final int TRANSACTION_GET_DEVICE_INFO = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_GET_SYSTEM_ACCOUNT_DATA = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_GET_USER_DATA = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_SET_USER_DATA = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPassportCommonService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPassportCommonService) {
                return (IPassportCommonService) local;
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
            if (code < TRANSACTION_GET_DEVICE_INFO || code > TRANSACTION_SET_USER_DATA) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_GET_DEVICE_INFO: {
                    String sid = data.readString();
                    DeviceInfoResult result = getDeviceInfo(sid, data.readInt());
                    reply.writeNoException();
                    writeOrNull(reply, result);
                    return true;
                }
                case TRANSACTION_GET_SYSTEM_ACCOUNT_DATA: {
                    Bundle result = getSystemAccountData(data.createStringArray());
                    reply.writeNoException();
                    writeOrNull(reply, result);
                    return true;
                }
                case TRANSACTION_GET_USER_DATA: {
                    Account account = readOrNull(data, Account.CREATOR);
                    String sid = data.readString();
                    String[] result = getUserData(account, sid, data.createStringArray());
                    reply.writeNoException();
                    reply.writeStringArray(result);
                    return true;
                }
                default: {
                    Account account = readOrNull(data, Account.CREATOR);
                    String sid = data.readString();
                    String[] keys = data.createStringArray();
                    setUserData(account, sid, keys, data.createStringArray());
                    reply.writeNoException();
                    return true;
                }
            }
        }

        static <T> T readOrNull(Parcel parcel, Parcelable.Creator<T> creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        static void writeOrNull(Parcel parcel, Parcelable value) {
            if (value == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                value.writeToParcel(parcel, 0);
            }
        }

        private static final class Proxy implements IPassportCommonService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public DeviceInfoResult getDeviceInfo(String sid, int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(sid);
                    data.writeInt(flags);
                    remote.transact(TRANSACTION_GET_DEVICE_INFO, data, reply, 0);
                    reply.readException();
                    return readOrNull(reply, DeviceInfoResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getSystemAccountData(String[] keys) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringArray(keys);
                    remote.transact(TRANSACTION_GET_SYSTEM_ACCOUNT_DATA, data, reply, 0);
                    reply.readException();
                    return readOrNull(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String[] getUserData(Account account, String sid, String[] keys) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeOrNull(data, account);
                    data.writeString(sid);
                    data.writeStringArray(keys);
                    remote.transact(TRANSACTION_GET_USER_DATA, data, reply, 0);
                    reply.readException();
                    return reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setUserData(Account account, String sid, String[] keys, String[] values) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeOrNull(data, account);
                    data.writeString(sid);
                    data.writeStringArray(keys);
                    data.writeStringArray(values);
                    remote.transact(TRANSACTION_SET_USER_DATA, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
