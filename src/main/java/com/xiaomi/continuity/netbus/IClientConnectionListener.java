/*
 * Binder interface through which connection events reach a client listener: a confirmation
 * request, connect, connect failure and disconnect. Callers get an implementation from
 * Stub.asInterface: a local Stub is used directly, otherwise a Proxy writes the descriptor token
 * and the arguments into a Parcel and sends a one-way transaction. On the receiving side,
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the matching
 * method. Nullable Parcelable arguments travel behind ParcelableHelper's 1/0 presence marker.
 */
package com.xiaomi.continuity.netbus;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IClientConnectionListener extends IInterface {
    /**
     * Interface token that every Proxy call writes and that onTransact checks; both ends must use
     * the same string.
     */
    String DESCRIPTOR = "com.xiaomi.continuity.netbus.IClientConnectionListener";

    void onConfirmRequired(String clientId, String connectionId, ConnectionInfo connectionInfo)
            throws RemoteException;

    void onConnected(String clientId, String connectionId, ConnectionInfo connectionInfo) throws RemoteException;

    void onConnectFailed(String clientId, String connectionId, String deviceId, int errCode, ConnectionUserInfo data) throws RemoteException;

    void onDisconnected(String clientId, String connectionId, DisconnectionInfo disconnectionInfo) throws RemoteException;

    /**
     * Wraps a Parcelable with a leading int: 1 followed by the object's own fields, or 0 alone for
     * null, so the reader knows whether to call the creator.
     */
    abstract class ParcelableHelper {
        static Object readParcelable(Parcel p, android.os.Parcelable.Creator c) {
            return readParcelableOrNull(p, c);
        }

        private static Object readParcelableOrNull(Parcel p, android.os.Parcelable.Creator c) {
            // Any non-zero marker means an object follows; 0 yields null without consuming more
            // data.
            if (p.readInt() != 0) {
                return c.createFromParcel(p);
            } else {
                return null;
            }
        }

        static void writeParcelable(Parcel p, Parcelable v, int f) {
            writeParcelableOrNull(p, v, f);
        }

        private static void writeParcelableOrNull(Parcel p, Parcelable v, int f) {
            if (v != null) {
                p.writeInt(1);
                v.writeToParcel(p, f);
            } else {
                p.writeInt(0);
            }
        }
    }

    /**
     * No-op implementation: every callback does nothing and asBinder returns null, so it is not
     * attached to any Binder.
     */
    class Default implements IClientConnectionListener {
        public Default() {
        }

        @Override
        public void onConfirmRequired(String clientId, String connectionId, ConnectionInfo connectionInfo) {
        }

        @Override
        public void onConnected(String clientId, String connectionId, ConnectionInfo connectionInfo) {
        }

        @Override
        public void onConnectFailed(String clientId, String connectionId, String deviceId, int errCode, ConnectionUserInfo data) {
        }

        @Override
        public void onDisconnected(String clientId, String connectionId, DisconnectionInfo disconnectionInfo) {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends android.os.Binder implements IClientConnectionListener {
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, which lets queryLocalInterface on this
            // binder return it and lets asInterface skip the Proxy in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.xiaomi.continuity.netbus.IClientConnectionListener interface,
         * generating a proxy if needed.
         */
        public static IClientConnectionListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from this process returns the local Stub here, so calls become direct
            // method calls without parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IClientConnectionListener))) {
                return ((IClientConnectionListener) iin);
            }
            // Any other binder is wrapped in a Proxy that marshals every call into a transaction.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only user-range codes carry the interface token; system codes such as
            // INTERFACE_TRANSACTION are handled without checking it.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                // Answers descriptor queries by writing DESCRIPTOR into the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onConfirmRequired: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // Arguments are read in the order Proxy.onConfirmRequired wrote them; the
                    // ConnectionInfo is null when its marker was 0.
                    ConnectionInfo _arg2 = (ConnectionInfo) ParcelableHelper.readParcelable(data, ConnectionInfo.CREATOR);
                    this.onConfirmRequired(_arg0, _arg1, _arg2);
                    break;
                }
                case TRANSACTION_onConnected: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    ConnectionInfo _arg2 = (ConnectionInfo) ParcelableHelper.readParcelable(data, ConnectionInfo.CREATOR);
                    this.onConnected(_arg0, _arg1, _arg2);
                    break;
                }
                case TRANSACTION_onConnectFailed: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    int _arg3 = data.readInt();
                    // errCode is read as a plain int between the device id and the optional
                    // ConnectionUserInfo, mirroring Proxy.onConnectFailed.
                    ConnectionUserInfo _arg4 = (ConnectionUserInfo) ParcelableHelper.readParcelable(data, ConnectionUserInfo.CREATOR);
                    this.onConnectFailed(_arg0, _arg1, _arg2, _arg3, _arg4);
                    break;
                }
                case TRANSACTION_onDisconnected: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    DisconnectionInfo _arg2 = (DisconnectionInfo) ParcelableHelper.readParcelable(data, DisconnectionInfo.CREATOR);
                    this.onDisconnected(_arg0, _arg1, _arg2);
                    break;
                }
                default: {
                    // Unknown codes fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            // Nothing is written to reply for the callbacks, since every Proxy sends them one-way
            // without a reply parcel.
            return true;
        }

        /**
         * Codes are offsets 0 to 3 from FIRST_CALL_TRANSACTION; Proxy and onTransact must agree on
         * each one, so reordering them breaks remote calls.
         */
        static final int TRANSACTION_onConfirmRequired = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onConnected = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onConnectFailed = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onDisconnected = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public static class Proxy implements IClientConnectionListener {
            /**
             * The binder that every call is sent to; asBinder returns it.
             */
            private android.os.IBinder remote;

            public Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public void onConfirmRequired(String clientId, String connectionId, ConnectionInfo connectionInfo) throws RemoteException {
                // Parcels come from the pool and are recycled in finally, so the parcel is
                // returned even when transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(clientId);
                    data.writeString(connectionId);
                    ParcelableHelper.writeParcelable(data, connectionInfo, 0);
                    // FLAG_ONEWAY with a null reply means the call returns without waiting for the
                    // listener to finish, and exceptions thrown by the listener do not reach the
                    // caller.
                    remote.transact(Stub.TRANSACTION_onConfirmRequired, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onConnected(String clientId, String connectionId, ConnectionInfo connectionInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(clientId);
                    data.writeString(connectionId);
                    ParcelableHelper.writeParcelable(data, connectionInfo, 0);
                    remote.transact(Stub.TRANSACTION_onConnected, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onConnectFailed(String clientId, String connectionId, String deviceId, int errCode, ConnectionUserInfo data) throws RemoteException {
                // The parcel is named _data because the ConnectionUserInfo parameter already uses
                // the name data.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientId);
                    _data.writeString(connectionId);
                    _data.writeString(deviceId);
                    _data.writeInt(errCode);
                    ParcelableHelper.writeParcelable(_data, data, 0);
                    remote.transact(Stub.TRANSACTION_onConnectFailed, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onDisconnected(String clientId, String connectionId, DisconnectionInfo disconnectionInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientId);
                    _data.writeString(connectionId);
                    // disconnectionInfo goes last, behind a presence marker and after the two ids,
                    // as onTransact reads it.
                    ParcelableHelper.writeParcelable(_data, disconnectionInfo, 0);
                    remote.transact(Stub.TRANSACTION_onDisconnected, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
