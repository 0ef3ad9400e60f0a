package com.xiaomi.passport;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of SecurityDeviceSignService: signs a caller's hash with the device-bound key
 * and answers through the given response.
 */
public interface ISecurityDeviceSignService extends IInterface {

    void sign(ISecurityDeviceSignResponse response, String packageName, String hash, Bundle extras)
            throws RemoteException;

    abstract class Stub extends Binder implements ISecurityDeviceSignService {
        private static final String DESCRIPTOR = "com.xiaomi.passport.ISecurityDeviceSignService";
        static final int TRANSACTION_SIGN = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISecurityDeviceSignService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISecurityDeviceSignService) {
                return (ISecurityDeviceSignService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_SIGN) {
                data.enforceInterface(DESCRIPTOR);
                ISecurityDeviceSignResponse response =
                        ISecurityDeviceSignResponse.Stub.asInterface(data.readStrongBinder());
                String packageName = data.readString();
                String hash = data.readString();
                Bundle extras = data.readBundle(getClass().getClassLoader());
                sign(response, packageName, hash, extras);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISecurityDeviceSignService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void sign(ISecurityDeviceSignResponse response, String packageName, String hash,
                             Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(response == null ? null : response.asBinder());
                    data.writeString(packageName);
                    data.writeString(hash);
                    data.writeBundle(extras);
                    remote.transact(TRANSACTION_SIGN, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
