/*
 * Defines the Binder interface for looking up named services in a remote service manager and for
 * checking whether a name is declared. A server extends Stub, whose onTransact unpacks each
 * incoming parcel into getService or isDeclared and writes the result back; a client gets an
 * object from asInterface, which is either the local Stub or a proxy that packs the same arguments
 * and sends them under the matching transaction code. ServiceManagerConnector converts its bound
 * binder with asInterface, and ContinuityServiceClient calls getService on the result. Default
 * answers null and false without any IPC.
 */
package com.xiaomi.continuity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IContinuityServiceManager extends IInterface {
    String DESCRIPTOR = "com.xiaomi.continuity.IContinuityServiceManager";

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IContinuityServiceManager {
        /**
         * These codes are the contract between Stub and proxy: getService is
         * FIRST_CALL_TRANSACTION and isDeclared the next one, and both sides must keep the same
         * numbers.
         */
        static final int TRANSACTION_getService = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_isDeclared = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it
            // when a caller in the same process passes it to asInterface.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.xiaomi.continuity.IContinuityServiceManager interface,
         * generating a proxy if needed.
         */
        public static IContinuityServiceManager asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }

            // A binder from the same process yields the Stub itself, so calls skip parceling; any
            // other binder is wrapped in a new proxy on each call.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (((localInterface != null) && (localInterface instanceof IContinuityServiceManager))) {
                return ((IContinuityServiceManager) localInterface);
            }

            return new ContinuityServiceManagerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Codes in the user range must start with the interface token the proxy writes;
            // enforceInterface rejects a parcel whose token names another descriptor.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // INTERFACE_TRANSACTION is the framework's descriptor query and is answered with the
            // descriptor string alone.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else {
                switch (code) {
                    case TRANSACTION_getService:
                        String serviceName = data.readString();
                        IBinder serviceBinder = this.getService(serviceName);
                        // The no-exception marker goes first so the proxy's readException finds
                        // the status before it reads the binder, which may be null.
                        reply.writeNoException();
                        reply.writeStrongBinder(serviceBinder);
                        return true;
                    case TRANSACTION_isDeclared:
                        String name = data.readString();
                        boolean declared = this.isDeclared(name);
                        reply.writeNoException();
                        reply.writeInt(declared ? 1 : 0);
                        return true;
                }
            }
            // Codes not handled above fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class ContinuityServiceManagerProxy implements IContinuityServiceManager {
            private IBinder remote;

            public ContinuityServiceManagerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public IBinder getService(String serviceName) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder serviceBinder = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    this.remote.transact(TRANSACTION_getService, data, reply, 0);
                    // readException rethrows an exception reported by the server side, so a failed
                    // remote call raises here instead of returning a binder.
                    reply.readException();
                    serviceBinder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return serviceBinder;
            }

            @Override
            public boolean isDeclared(String serviceName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean declared;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    this.remote.transact(TRANSACTION_isDeclared, data, reply, 0);
                    reply.readException();
                    // Any nonzero int reads as true, matching the 1 or 0 the Stub writes.
                    declared = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return declared;
            }
        }
    }

    /** Return the service corresponding to the specified string. */
    IBinder getService(String name) throws RemoteException;

    /** Check whether the specified string is declared. */
    boolean isDeclared(String name) throws RemoteException;

    /**
     * Local no-op implementation: lookups return null, declarations return false and there is no
     * binder behind it.
     */
    class Default implements IContinuityServiceManager {
        @Override
        public IBinder getService(String name) {
            return null;
        }

        @Override
        public boolean isDeclared(String name) {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
