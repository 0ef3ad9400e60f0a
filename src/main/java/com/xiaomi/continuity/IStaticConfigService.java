/*
 * Defines a Binder interface with a single call, onNotify, that hands an Intent across processes.
 * ContinuityListenerService returns an anonymous Stub from onBind; a caller uses asInterface to
 * get a proxy, whose onNotify writes the Intent with ParcelableHelper and sends
 * TRANSACTION_onNotify, and the Stub's onTransact reads it back with the same helper before
 * calling onNotify. The proxy transacts with flag 0, so the caller waits for the reply and checks
 * it with readException.
 */
package com.xiaomi.continuity;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IStaticConfigService extends IInterface {
    String DESCRIPTOR = "com.xiaomi.continuity.IStaticConfigService";

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IStaticConfigService {
        /**
         * The only code this interface uses; Stub and proxy must agree on it.
         */
        static final int TRANSACTION_onNotify = (IBinder.FIRST_CALL_TRANSACTION);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.xiaomi.continuity.IStaticConfigService interface,
         * generating a proxy if needed.
         */
        public static IStaticConfigService asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }

            // A binder from the same process yields the Stub itself; any other binder is wrapped
            // in a new proxy.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IStaticConfigService))) {
                return (IStaticConfigService) iin;
            }

            return new StaticConfigServiceProxy(binder);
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
            } else if (code == TRANSACTION_onNotify) {
                Intent intent;
                // The helper reads the presence marker first, so an intent sent as null arrives
                // here as null and is passed to onNotify as such.
                intent = (Intent) ParcelableHelper.readParcelable(data, Intent.CREATOR);
                this.onNotify(intent);
                // Written once onNotify returns; the Stub in ContinuityListenerService only posts
                // the intent to the main thread, so the reply does not wait for the listener's own
                // onNotify.
                reply.writeNoException();
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }

        public static class StaticConfigServiceProxy implements IStaticConfigService {
            private IBinder remote;

            public StaticConfigServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onNotify(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    ParcelableHelper.writeParcelable(data, intent, 0);
                    // Flag 0 makes this a blocking call that returns after the remote onTransact
                    // has written its reply.
                    remote.transact(TRANSACTION_onNotify, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }

    /**
     * Notify an intent.
     *
     * @param intent the intent to deliver
     * @throws RemoteException
     */
    void onNotify(Intent intent) throws RemoteException;

    /**
     * Encodes a possibly null Parcelable as an int presence marker followed by the object's own
     * fields: a null intent is a lone 0, a non-null one is 1 and then its writeToParcel output.
     * Reader and writer must keep this layout, and readParcelable needs the Creator of the type
     * that was written.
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

    class Default implements IStaticConfigService {
        @Override
        public void onNotify(Intent intent) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
