package com.xiaomi.passport.uicontroller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MiLoginResult;
import com.xiaomi.accountsdk.account.data.NotificationAuthResult;
import com.xiaomi.accountsdk.account.data.NotificationLoginEndParams;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;

/**
 * The binder interface of the sign-in service that a UI process binds to: password and second-step
 * sign-in, the end of a notification sign-in, and storing an account. {@link Stub} is what the
 * service returns from onBind; {@link Stub#asInterface} gives a caller its proxy.
 */
public interface IMiPassportUIControllerService extends IInterface {
    String DESCRIPTOR = "com.xiaomi.passport.uicontroller.IMiPassportUIControllerService";

    MiLoginResult loginByPassword(PasswordLoginParams params) throws RemoteException;

    MiLoginResult loginByStep2(Step2LoginParams params) throws RemoteException;

    NotificationAuthResult onNotificationAuthEnd(String resultUrl) throws RemoteException;

    MiLoginResult onNotificationLoginEnd(NotificationLoginEndParams params) throws RemoteException;

    void addOrUpdateAccountManager(AccountInfo accountInfo) throws RemoteException;

    abstract class Stub extends Binder implements IMiPassportUIControllerService {
        static final int TRANSACTION_LOGIN_BY_PASSWORD = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_LOGIN_BY_STEP2 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_NOTIFICATION_AUTH_END = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_NOTIFICATION_LOGIN_END = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_ADD_OR_UPDATE_ACCOUNT = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiPassportUIControllerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMiPassportUIControllerService) {
                return (IMiPassportUIControllerService) local;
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
            if (code < TRANSACTION_LOGIN_BY_PASSWORD || code > TRANSACTION_ADD_OR_UPDATE_ACCOUNT) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Object result;
            switch (code) {
                case TRANSACTION_LOGIN_BY_PASSWORD:
                    result = loginByPassword(readOrNull(data, PasswordLoginParams.CREATOR));
                    break;
                case TRANSACTION_LOGIN_BY_STEP2:
                    result = loginByStep2(readOrNull(data, Step2LoginParams.CREATOR));
                    break;
                case TRANSACTION_NOTIFICATION_AUTH_END:
                    result = onNotificationAuthEnd(data.readString());
                    break;
                case TRANSACTION_NOTIFICATION_LOGIN_END:
                    result = onNotificationLoginEnd(readOrNull(data, NotificationLoginEndParams.CREATOR));
                    break;
                default:
                    addOrUpdateAccountManager(readOrNull(data, AccountInfo.CREATOR));
                    reply.writeNoException();
                    return true;
            }
            reply.writeNoException();
            writeOrNull(reply, (android.os.Parcelable) result);
            return true;
        }

        static <T> T readOrNull(Parcel parcel, android.os.Parcelable.Creator<T> creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        static void writeOrNull(Parcel parcel, android.os.Parcelable value) {
            if (value == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                value.writeToParcel(parcel, 0);
            }
        }

        private static final class Proxy implements IMiPassportUIControllerService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private <T> T call(int code, android.os.Parcelable argument, String text, android.os.Parcelable.Creator<T> creator)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_NOTIFICATION_AUTH_END) {
                        data.writeString(text);
                    } else {
                        writeOrNull(data, argument);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return creator == null ? null : readOrNull(reply, creator);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public MiLoginResult loginByPassword(PasswordLoginParams params) throws RemoteException {
                return call(TRANSACTION_LOGIN_BY_PASSWORD, params, null, MiLoginResult.CREATOR);
            }

            @Override
            public MiLoginResult loginByStep2(Step2LoginParams params) throws RemoteException {
                return call(TRANSACTION_LOGIN_BY_STEP2, params, null, MiLoginResult.CREATOR);
            }

            @Override
            public NotificationAuthResult onNotificationAuthEnd(String resultUrl) throws RemoteException {
                return call(TRANSACTION_NOTIFICATION_AUTH_END, null, resultUrl, NotificationAuthResult.CREATOR);
            }

            @Override
            public MiLoginResult onNotificationLoginEnd(NotificationLoginEndParams params) throws RemoteException {
                return call(TRANSACTION_NOTIFICATION_LOGIN_END, params, null, MiLoginResult.CREATOR);
            }

            @Override
            public void addOrUpdateAccountManager(AccountInfo accountInfo) throws RemoteException {
                call(TRANSACTION_ADD_OR_UPDATE_ACCOUNT, accountInfo, null, null);
            }
        }
    }
}
