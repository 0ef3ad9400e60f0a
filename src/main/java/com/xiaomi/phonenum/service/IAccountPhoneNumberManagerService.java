package com.xiaomi.phonenum.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.phonenum.data.AccountCertification;

/**
 * Binder interface of AccountPhoneNumberManagerService: certifications, plain numbers and SIM
 * infos of this phone's SIMs for an allowed caller. Results come back through the response.
 */
public interface IAccountPhoneNumberManagerService extends IInterface {

    void getAccountCertifications(String sid, String packageName, int sourceFlag,
            IAccountPhoneNumberResponse response, String resultKey) throws RemoteException;

    void getPlainPhoneNumbers(String sid, String packageName, int sourceFlag,
            IAccountPhoneNumberResponse response, String resultKey) throws RemoteException;

    void getSIMInfos(String sid, String packageName, String[] simKeys,
            IAccountPhoneNumberResponse response, String resultKey) throws RemoteException;

    int getVersion() throws RemoteException;

    int invalidateAccountCertification(String sid, String packageName,
            AccountCertification accountCertification) throws RemoteException;

    abstract class Stub extends Binder implements IAccountPhoneNumberManagerService {
        private static final String DESCRIPTOR = "com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService";
        static final int TRANSACTION_GET_ACCOUNT_CERTIFICATIONS = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_GET_PLAIN_PHONE_NUMBERS = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_GET_SIM_INFOS = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_GET_VERSION = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_INVALIDATE = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAccountPhoneNumberManagerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAccountPhoneNumberManagerService) {
                return (IAccountPhoneNumberManagerService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_GET_ACCOUNT_CERTIFICATIONS:
                case TRANSACTION_GET_PLAIN_PHONE_NUMBERS: {
                    data.enforceInterface(DESCRIPTOR);
                    String sid = data.readString();
                    String packageName = data.readString();
                    int sourceFlag = data.readInt();
                    IAccountPhoneNumberResponse response = IAccountPhoneNumberResponse.Stub.asInterface(data.readStrongBinder());
                    String resultKey = data.readString();
                    if (code == TRANSACTION_GET_ACCOUNT_CERTIFICATIONS) {
                        getAccountCertifications(sid, packageName, sourceFlag, response, resultKey);
                    } else {
                        getPlainPhoneNumbers(sid, packageName, sourceFlag, response, resultKey);
                    }
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_GET_SIM_INFOS: {
                    data.enforceInterface(DESCRIPTOR);
                    String sid = data.readString();
                    String packageName = data.readString();
                    String[] simKeys = data.createStringArray();
                    IAccountPhoneNumberResponse response = IAccountPhoneNumberResponse.Stub.asInterface(data.readStrongBinder());
                    getSIMInfos(sid, packageName, simKeys, response, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_GET_VERSION:
                    data.enforceInterface(DESCRIPTOR);
                    int version = getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                case TRANSACTION_INVALIDATE: {
                    data.enforceInterface(DESCRIPTOR);
                    String sid = data.readString();
                    String packageName = data.readString();
                    AccountCertification certification = data.readInt() == 0 ? null
                            : AccountCertification.CREATOR.createFromParcel(data);
                    int result = invalidateAccountCertification(sid, packageName, certification);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAccountPhoneNumberManagerService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private int call(int code, Parcel data, boolean readInt) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return readInt ? reply.readInt() : 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private void request(int code, String sid, String packageName, int sourceFlag,
                    IAccountPhoneNumberResponse response, String resultKey) throws RemoteException {
                Parcel data = begin();
                data.writeString(sid);
                data.writeString(packageName);
                data.writeInt(sourceFlag);
                data.writeStrongBinder(response == null ? null : response.asBinder());
                data.writeString(resultKey);
                call(code, data, false);
            }

            @Override
            public void getAccountCertifications(String sid, String packageName, int sourceFlag,
                    IAccountPhoneNumberResponse response, String resultKey) throws RemoteException {
                request(TRANSACTION_GET_ACCOUNT_CERTIFICATIONS, sid, packageName, sourceFlag, response, resultKey);
            }

            @Override
            public void getPlainPhoneNumbers(String sid, String packageName, int sourceFlag,
                    IAccountPhoneNumberResponse response, String resultKey) throws RemoteException {
                request(TRANSACTION_GET_PLAIN_PHONE_NUMBERS, sid, packageName, sourceFlag, response, resultKey);
            }

            @Override
            public void getSIMInfos(String sid, String packageName, String[] simKeys,
                    IAccountPhoneNumberResponse response, String resultKey) throws RemoteException {
                Parcel data = begin();
                data.writeString(sid);
                data.writeString(packageName);
                data.writeStringArray(simKeys);
                data.writeStrongBinder(response == null ? null : response.asBinder());
                data.writeString(resultKey);
                call(TRANSACTION_GET_SIM_INFOS, data, false);
            }

            @Override
            public int getVersion() throws RemoteException {
                return call(TRANSACTION_GET_VERSION, begin(), true);
            }

            @Override
            public int invalidateAccountCertification(String sid, String packageName,
                    AccountCertification accountCertification) throws RemoteException {
                Parcel data = begin();
                data.writeString(sid);
                data.writeString(packageName);
                data.writeInt(accountCertification == null ? 0 : 1);
                if (accountCertification != null) {
                    accountCertification.writeToParcel(data, 0);
                }
                return call(TRANSACTION_INVALIDATE, data, true);
            }
        }
    }
}
