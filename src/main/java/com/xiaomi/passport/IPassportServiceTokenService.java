package com.xiaomi.passport;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.servicetoken.data.XmAccountVisibility;

/**
 * The binder interface of the service-token service that other apps bind to: a service's token and
 * its invalidation, whether the account is visible to the caller, login data for a secondary device
 * and the service's capability flags. {@link Stub} is what the service returns from onBind;
 * {@link Stub#asInterface} gives a caller its proxy.
 */
public interface IPassportServiceTokenService extends IInterface {
    String DESCRIPTOR = "com.xiaomi.passport.IPassportServiceTokenService";

    ServiceTokenResult getServiceToken(String sid) throws RemoteException;

    ServiceTokenResult invalidateServiceToken(ServiceTokenResult serviceTokenResult) throws RemoteException;

    XmAccountVisibility setAccountVisible(String sid) throws RemoteException;

    XmAccountVisibility getAccountVisible(String sid) throws RemoteException;

    Bundle requestSecondaryDeviceLoginData(Bundle bundle) throws RemoteException;

    boolean supportAccessAccount() throws RemoteException;

    boolean fastCheckSlhPhCompatibility() throws RemoteException;

    boolean supportServiceTokenUIResponse() throws RemoteException;

    abstract class Stub extends Binder implements IPassportServiceTokenService {
        static final int TRANSACTION_GET_SERVICE_TOKEN = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_INVALIDATE_SERVICE_TOKEN = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_SET_ACCOUNT_VISIBLE = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_GET_ACCOUNT_VISIBLE = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_SECONDARY_DEVICE_LOGIN_DATA = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_SUPPORT_ACCESS_ACCOUNT = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_FAST_CHECK_SLH_PH = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_SUPPORT_UI_RESPONSE = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPassportServiceTokenService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPassportServiceTokenService) {
                return (IPassportServiceTokenService) local;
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
            if (code < TRANSACTION_GET_SERVICE_TOKEN || code > TRANSACTION_SUPPORT_UI_RESPONSE) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Parcelable result;
            switch (code) {
                case TRANSACTION_GET_SERVICE_TOKEN:
                    result = getServiceToken(data.readString());
                    break;
                case TRANSACTION_INVALIDATE_SERVICE_TOKEN:
                    result = invalidateServiceToken(readOrNull(data, ServiceTokenResult.CREATOR));
                    break;
                case TRANSACTION_SET_ACCOUNT_VISIBLE:
                    result = setAccountVisible(data.readString());
                    break;
                case TRANSACTION_GET_ACCOUNT_VISIBLE:
                    result = getAccountVisible(data.readString());
                    break;
                case TRANSACTION_SECONDARY_DEVICE_LOGIN_DATA:
                    result = requestSecondaryDeviceLoginData(readOrNull(data, Bundle.CREATOR));
                    break;
                default:
                    boolean flag = code == TRANSACTION_SUPPORT_ACCESS_ACCOUNT ? supportAccessAccount()
                            : code == TRANSACTION_FAST_CHECK_SLH_PH ? fastCheckSlhPhCompatibility()
                            : supportServiceTokenUIResponse();
                    reply.writeNoException();
                    reply.writeInt(flag ? 1 : 0);
                    return true;
            }
            reply.writeNoException();
            writeOrNull(reply, result);
            return true;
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

        private static final class Proxy implements IPassportServiceTokenService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends a string or a parcelable argument (or none) and reads the reply as the creator's type. */
            private <T> T call(int code, String text, Parcelable argument, Parcelable.Creator<T> creator)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_INVALIDATE_SERVICE_TOKEN || code == TRANSACTION_SECONDARY_DEVICE_LOGIN_DATA) {
                        writeOrNull(data, argument);
                    } else if (code <= TRANSACTION_GET_ACCOUNT_VISIBLE) {
                        data.writeString(text);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return readOrNull(reply, creator);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private boolean flag(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ServiceTokenResult getServiceToken(String sid) throws RemoteException {
                return call(TRANSACTION_GET_SERVICE_TOKEN, sid, null, ServiceTokenResult.CREATOR);
            }

            @Override
            public ServiceTokenResult invalidateServiceToken(ServiceTokenResult serviceTokenResult) throws RemoteException {
                return call(TRANSACTION_INVALIDATE_SERVICE_TOKEN, null, serviceTokenResult, ServiceTokenResult.CREATOR);
            }

            @Override
            public XmAccountVisibility setAccountVisible(String sid) throws RemoteException {
                return call(TRANSACTION_SET_ACCOUNT_VISIBLE, sid, null, XmAccountVisibility.CREATOR);
            }

            @Override
            public XmAccountVisibility getAccountVisible(String sid) throws RemoteException {
                return call(TRANSACTION_GET_ACCOUNT_VISIBLE, sid, null, XmAccountVisibility.CREATOR);
            }

            @Override
            public Bundle requestSecondaryDeviceLoginData(Bundle bundle) throws RemoteException {
                return call(TRANSACTION_SECONDARY_DEVICE_LOGIN_DATA, null, bundle, Bundle.CREATOR);
            }

            @Override
            public boolean supportAccessAccount() throws RemoteException {
                return flag(TRANSACTION_SUPPORT_ACCESS_ACCOUNT);
            }

            @Override
            public boolean fastCheckSlhPhCompatibility() throws RemoteException {
                return flag(TRANSACTION_FAST_CHECK_SLH_PH);
            }

            @Override
            public boolean supportServiceTokenUIResponse() throws RemoteException {
                return flag(TRANSACTION_SUPPORT_UI_RESPONSE);
            }
        }
    }
}
