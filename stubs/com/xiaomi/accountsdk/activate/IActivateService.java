package com.xiaomi.accountsdk.activate;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the binder interface of the phone maker's SIM activation system service, which
 * this machine doesn't have. It carries the calls the activation SDK makes; answers come back
 * through IActivateServiceResponse. A service that implements Stub serves them.
 */
public interface IActivateService extends IInterface {
    String DESCRIPTOR = "com.xiaomi.accountsdk.activate.IActivateService";

    int isSupport(int version, String function) throws RemoteException;

    void getActivateInfo(int simIndex, IActivateServiceResponse response) throws RemoteException;

    void getActivateInfo2(int version, int simIndex, IActivateServiceResponse response, Bundle options) throws RemoteException;

    void getVKey2Nonce(int simIndex, IActivateServiceResponse response) throws RemoteException;

    void startActivateSim(int simIndex, int featureIndices, String phoneNumber, String source,
            IActivateServiceResponse response, int method, boolean enabled) throws RemoteException;

    abstract class Stub extends Binder implements IActivateService {
        static final int TRANSACTION_IS_SUPPORT = 1;
        static final int TRANSACTION_GET_ACTIVATE_INFO = 2;
        static final int TRANSACTION_GET_ACTIVATE_INFO2 = 3;
        static final int TRANSACTION_GET_VKEY2_NONCE = 4;
        static final int TRANSACTION_START_ACTIVATE_SIM = 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IActivateService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IActivateService) {
                return (IActivateService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_IS_SUPPORT || code > TRANSACTION_START_ACTIVATE_SIM) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int first = data.readInt();
            switch (code) {
                case TRANSACTION_IS_SUPPORT: {
                    int supported = isSupport(first, data.readString());
                    reply.writeNoException();
                    reply.writeInt(supported);
                    return true;
                }
                case TRANSACTION_GET_ACTIVATE_INFO:
                    getActivateInfo(first, IActivateServiceResponse.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_GET_ACTIVATE_INFO2: {
                    int simIndex = data.readInt();
                    IActivateServiceResponse response = IActivateServiceResponse.Stub.asInterface(data.readStrongBinder());
                    getActivateInfo2(first, simIndex, response, data.readBundle(getClass().getClassLoader()));
                    break;
                }
                case TRANSACTION_GET_VKEY2_NONCE:
                    getVKey2Nonce(first, IActivateServiceResponse.Stub.asInterface(data.readStrongBinder()));
                    break;
                default: {
                    int featureIndices = data.readInt();
                    String phoneNumber = data.readString();
                    String source = data.readString();
                    IActivateServiceResponse response = IActivateServiceResponse.Stub.asInterface(data.readStrongBinder());
                    startActivateSim(first, featureIndices, phoneNumber, source, response, data.readInt(), data.readInt() != 0);
                    break;
                }
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IActivateService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private static Parcel begin(int first) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(first);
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

            private static IBinder binderOf(IActivateServiceResponse response) {
                return response == null ? null : response.asBinder();
            }

            @Override
            public int isSupport(int version, String function) throws RemoteException {
                Parcel data = begin(version);
                data.writeString(function);
                return call(TRANSACTION_IS_SUPPORT, data, true);
            }

            @Override
            public void getActivateInfo(int simIndex, IActivateServiceResponse response) throws RemoteException {
                Parcel data = begin(simIndex);
                data.writeStrongBinder(binderOf(response));
                call(TRANSACTION_GET_ACTIVATE_INFO, data, false);
            }

            @Override
            public void getActivateInfo2(int version, int simIndex, IActivateServiceResponse response, Bundle options) throws RemoteException {
                Parcel data = begin(version);
                data.writeInt(simIndex);
                data.writeStrongBinder(binderOf(response));
                data.writeBundle(options);
                call(TRANSACTION_GET_ACTIVATE_INFO2, data, false);
            }

            @Override
            public void getVKey2Nonce(int simIndex, IActivateServiceResponse response) throws RemoteException {
                Parcel data = begin(simIndex);
                data.writeStrongBinder(binderOf(response));
                call(TRANSACTION_GET_VKEY2_NONCE, data, false);
            }

            @Override
            public void startActivateSim(int simIndex, int featureIndices, String phoneNumber, String source,
                    IActivateServiceResponse response, int method, boolean enabled) throws RemoteException {
                Parcel data = begin(simIndex);
                data.writeInt(featureIndices);
                data.writeString(phoneNumber);
                data.writeString(source);
                data.writeStrongBinder(binderOf(response));
                data.writeInt(method);
                data.writeInt(enabled ? 1 : 0);
                call(TRANSACTION_START_ACTIVATE_SIM, data, false);
            }
        }
    }
}
