package com.xiaomi.account;

import android.accounts.Account;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface through which other apps ask this app for OAuth access tokens, the signed-in
 * user's basic info and the supported features. {@link Stub} reads each call from the parcel in
 * the order of the parameters, as the callers' generated code writes it.
 */
public interface IXiaomiAuthService extends IInterface {

    boolean isSupport(String feature) throws RemoteException;

    int getVersionNum() throws RemoteException;

    void getAccessTokenInResponse(IXiaomiAuthResponse response, Bundle params, int versionMajor, int versionMinor)
            throws RemoteException;

    Bundle getSnsAccessToken(Account account, Bundle params) throws RemoteException;

    Bundle getMiCloudAccessToken(Account account, Bundle params) throws RemoteException;

    Bundle getMiCloudUserInfo(Account account, Bundle params) throws RemoteException;

    void invalidateAccessToken(Account account, Bundle params) throws RemoteException;

    boolean supportResponseWay() throws RemoteException;

    abstract class Stub extends Binder implements IXiaomiAuthService {
        private static final String DESCRIPTOR = "com.xiaomi.account.IXiaomiAuthService";
        static final int TRANSACTION_GET_SNS_ACCESS_TOKEN = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_GET_MI_CLOUD_ACCESS_TOKEN = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_GET_MI_CLOUD_USER_INFO = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_INVALIDATE_ACCESS_TOKEN = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_SUPPORT_RESPONSE_WAY = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_GET_ACCESS_TOKEN_IN_RESPONSE = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_GET_VERSION_NUM = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_IS_SUPPORT = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service itself when it runs in the caller's process, else null. */
        public static IXiaomiAuthService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IXiaomiAuthService ? (IXiaomiAuthService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_GET_SNS_ACCESS_TOKEN:
                case TRANSACTION_GET_MI_CLOUD_ACCESS_TOKEN:
                case TRANSACTION_GET_MI_CLOUD_USER_INFO:
                case TRANSACTION_INVALIDATE_ACCESS_TOKEN: {
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    Bundle params = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle result = null;
                    if (code == TRANSACTION_GET_SNS_ACCESS_TOKEN) {
                        result = getSnsAccessToken(account, params);
                    } else if (code == TRANSACTION_GET_MI_CLOUD_ACCESS_TOKEN) {
                        result = getMiCloudAccessToken(account, params);
                    } else if (code == TRANSACTION_GET_MI_CLOUD_USER_INFO) {
                        result = getMiCloudUserInfo(account, params);
                    } else {
                        invalidateAccessToken(account, params);
                        reply.writeNoException();
                        return true;
                    }
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_SUPPORT_RESPONSE_WAY:
                    data.enforceInterface(DESCRIPTOR);
                    boolean supported = supportResponseWay();
                    reply.writeNoException();
                    reply.writeInt(supported ? 1 : 0);
                    return true;
                case TRANSACTION_GET_ACCESS_TOKEN_IN_RESPONSE: {
                    data.enforceInterface(DESCRIPTOR);
                    IXiaomiAuthResponse response = IXiaomiAuthResponse.Stub.asInterface(data.readStrongBinder());
                    Bundle params = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    int versionMajor = data.readInt();
                    int versionMinor = data.readInt();
                    getAccessTokenInResponse(response, params, versionMajor, versionMinor);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_GET_VERSION_NUM:
                    data.enforceInterface(DESCRIPTOR);
                    int version = getVersionNum();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                case TRANSACTION_IS_SUPPORT:
                    data.enforceInterface(DESCRIPTOR);
                    boolean support = isSupport(data.readString());
                    reply.writeNoException();
                    reply.writeInt(support ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
