/*
 * Binder interface for requesting app key records from a key chain service by namespace and app
 * id. It can request the current record, the record for a given version, or a record fetched
 * remotely. Every Proxy call is sent with FLAG_ONEWAY and no reply parcel, so the caller returns
 * at once and the result arrives later through the IGetAppKeyCallback passed in. Stub.onTransact
 * reads the arguments in the order the Proxy writes them and turns the callback binder back into
 * an interface with IGetAppKeyCallback.Stub.asInterface. The Default methods do nothing.
 */
package com.xiaomi.e2ee.appkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMiCloudKeyChainService extends IInterface {
    /**
     * Returns nothing; the record is delivered by calling the callback.
     */
    void getAppKeyInfo(String nameSpace, String appId, IGetAppKeyCallback callback) throws RemoteException;

    /**
     * Same as getAppKeyInfo, but an app key version is written as a long between the namespace and
     * the app id.
     */
    void getAppKeyInfoByVersion(String nameSpace, long appKeyVersion, String appId, IGetAppKeyCallback callback) throws RemoteException;

    void getRemoteAppKeyInfo(String nameSpace, String appId, IGetAppKeyCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IMiCloudKeyChainService {

        private static final String DESCRIPTOR = "com.xiaomi.e2ee.appkey.IMiCloudKeyChainService";

        /**
         * Stub and Proxy share these codes. Renumbering them on one side only would route calls to
         * the wrong method.
         */
        static final int TRANSACTION_getAppKeyInfo = 1;
        static final int TRANSACTION_getAppKeyInfoByVersion = 2;
        static final int TRANSACTION_getRemoteAppKeyInfo = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Within the same process the local service object is returned. A remote binder gets a
         * Proxy.
         */
        public static IMiCloudKeyChainService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMiCloudKeyChainService) {
                return (IMiCloudKeyChainService) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getAppKeyInfo:
                    data.enforceInterface(DESCRIPTOR);
                    // No reply is written because these calls are one-way. A null callback binder
                    // becomes a null callback through asInterface.
                    getAppKeyInfo(data.readString(), data.readString(), IGetAppKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_getAppKeyInfoByVersion:
                    data.enforceInterface(DESCRIPTOR);
                    // readLong sits between the two readString calls, matching the Proxy order:
                    // namespace, version, app id.
                    getAppKeyInfoByVersion(data.readString(), data.readLong(), data.readString(), IGetAppKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_getRemoteAppKeyInfo:
                    data.enforceInterface(DESCRIPTOR);
                    getRemoteAppKeyInfo(data.readString(), data.readString(), IGetAppKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMiCloudKeyChainService {

            private IBinder remote;

            public static IMiCloudKeyChainService sDefaultImpl;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void getAppKeyInfo(String nameSpace, String appId, IGetAppKeyCallback callback) throws RemoteException {
                // Only a data parcel is obtained, because a one-way transaction has no reply.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(nameSpace);
                    data.writeString(appId);
                    // A null callback is sent as a null binder instead of throwing.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // With FLAG_ONEWAY, transact returns without waiting for the remote method to
                    // run.
                    boolean _status = remote.transact(TRANSACTION_getAppKeyInfo, data, null, FLAG_ONEWAY);
                    // The default implementation is used only when transact reports the code as
                    // unhandled.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getAppKeyInfo(nameSpace, appId, callback);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void getAppKeyInfoByVersion(String nameSpace, long appKeyVersion, String appId, IGetAppKeyCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(nameSpace);
                    data.writeLong(appKeyVersion);
                    data.writeString(appId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // One-way like the other calls; the requested version reaches the service only
                    // through the parcel written above.
                    boolean _status = remote.transact(TRANSACTION_getAppKeyInfoByVersion, data, null, FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getAppKeyInfoByVersion(nameSpace, appKeyVersion, appId, callback);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void getRemoteAppKeyInfo(String nameSpace, String appId, IGetAppKeyCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(nameSpace);
                    data.writeString(appId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // One-way like the other calls, so any failure is reported only through the
                    // callback's code and message.
                    boolean _status = remote.transact(TRANSACTION_getRemoteAppKeyInfo, data, null, FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getRemoteAppKeyInfo(nameSpace, appId, callback);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Can be set once only. A null argument returns false and sets nothing.
         */
        public static boolean setDefaultImpl(IMiCloudKeyChainService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMiCloudKeyChainService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    class Default implements IMiCloudKeyChainService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void getAppKeyInfo(String nameSpace, String appId, IGetAppKeyCallback callback) {
        }

        @Override
        public void getAppKeyInfoByVersion(String nameSpace, long appKeyVersion, String appId, IGetAppKeyCallback callback) {
        }

        @Override
        public void getRemoteAppKeyInfo(String nameSpace, String appId, IGetAppKeyCallback callback) {
        }
    }
}
