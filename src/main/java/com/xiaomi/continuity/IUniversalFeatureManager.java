/*
 * Defines a Binder interface with one call, getErrMsgMap, that returns a Bundle from the remote
 * side. Stub's onTransact answers TRANSACTION_getErrMsgMap by calling getErrMsgMap and writing the
 * Bundle after the no-exception marker; the proxy sends a request holding only the interface token
 * and reads the Bundle back. A null Bundle travels as a 0 marker through ParcelableHelper and
 * comes back as null. Default returns null locally without any IPC.
 */
package com.xiaomi.continuity;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IUniversalFeatureManager extends IInterface {
    String DESCRIPTOR = "com.xiaomi.continuity.IUniversalFeatureManager";

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IUniversalFeatureManager {
        /**
         * The only code this interface uses; Stub and proxy must agree on it.
         */
        static final int TRANSACTION_getErrMsgMap = (IBinder.FIRST_CALL_TRANSACTION);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.xiaomi.continuity.IUniversalFeatureManager interface,
         * generating a proxy if needed.
         */
        public static IUniversalFeatureManager asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }

            // A binder from the same process yields the Stub itself; any other binder is wrapped
            // in a new proxy.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IUniversalFeatureManager))) {
                return ((IUniversalFeatureManager) iin);
            }

            return new UniversalFeatureManagerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Codes in the user range must begin with this interface's token, which the proxy
            // writes first.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else if (code == TRANSACTION_getErrMsgMap) {
                // The call takes no arguments, so nothing is read from data beyond the token
                // checked above.
                Bundle errMsgMap = this.getErrMsgMap();
                reply.writeNoException();
                // PARCELABLE_WRITE_RETURN_VALUE tells the Bundle it is being written as a return
                // value, which lets objects inside it release resources at that point.
                ParcelableHelper.writeParcelable(reply, errMsgMap, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }

        public static class UniversalFeatureManagerProxy implements IUniversalFeatureManager {
            private IBinder remote;

            public UniversalFeatureManagerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public Bundle getErrMsgMap() throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Bundle errMsgMap;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getErrMsgMap, data, reply, 0);
                    // The exception status is read before the Bundle, so an error raised on the
                    // remote side surfaces here as an exception.
                    reply.readException();
                    // The 0 or 1 marker decides whether Bundle.CREATOR runs at all; a 0 gives
                    // null.
                    errMsgMap = (Bundle) ParcelableHelper.readParcelable(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return errMsgMap;
            }
        }
    }

    /** Returns the error message map. */
    Bundle getErrMsgMap() throws RemoteException;

    /**
     * Same presence-marker layout as the helper in IStaticConfigService, kept as its own nested
     * class: a 1 and then the object's fields, or a lone 0 for null.
     */
    abstract class ParcelableHelper {

        static Object readParcelable(Parcel in, Parcelable.Creator creator) {

            return readParcelableInner(in, creator);
        }

        static void writeParcelable(Parcel out, Parcelable parcelable, int flags) {
            writeParcelableInner(out, parcelable, flags);
        }

        private static Object readParcelableInner(Parcel in, Parcelable.Creator creator) {
            int hasValue = in.readInt();
            return hasValue != 0 ? creator.createFromParcel(in) : null;
        }

        private static void writeParcelableInner(Parcel out, Parcelable parcelable, int flags) {
            if (parcelable != null) {
                out.writeInt(1);
                parcelable.writeToParcel(out, flags);
            } else {
                out.writeInt(0);
            }
        }

    }

    class Default implements IUniversalFeatureManager {
        @Override
        public Bundle getErrMsgMap() {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
