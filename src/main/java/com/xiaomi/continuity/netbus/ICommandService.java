/*
 * Binder interface for sending a command string with an optional ResultReceiver to a service.
 * Stub.asInterface returns a local Stub directly or wraps a remote binder in a Proxy. The Proxy
 * writes the token, the command and the receiver behind a 1/0 presence marker and sends a one-way
 * transaction; Stub.onTransact reads them back in that order before calling ExecCommand. Any
 * result can only come back through the ResultReceiver, since no reply parcel is used.
 */
package com.xiaomi.continuity.netbus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;

public interface ICommandService extends IInterface {
    String DESCRIPTOR = "com.xiaomi.continuity.netbus.ICommandService";

    /**
     * resultReceiver may be null; it is carried as a Parcelable behind a presence marker.
     */
    void ExecCommand(String cmd, ResultReceiver resultReceiver) throws RemoteException;

    abstract class ParcelableHelper {
        private static Object readParcelableOrNull(Parcel parcel, Parcelable.Creator creator) {
            // A non-zero marker means the object follows and is built by the creator; 0 returns
            // null.
            return (parcel.readInt() != 0) ? creator.createFromParcel(parcel) : null;
        }

        static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readParcelableOrNull(parcel, creator);
        }

        private static void writeParcelableOrNull(Parcel parcel, Parcelable value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }

        static void writeParcelable(Parcel parcel, Parcelable value, int flags) {
            writeParcelableOrNull(parcel, value, flags);
        }
    }

    /**
     * No-op implementation whose asBinder returns null.
     */
    class Default implements ICommandService {

        @Override
        public void ExecCommand(String cmd, ResultReceiver resultReceiver) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements ICommandService {
        /**
         * The only call code; Proxy and onTransact must use the same value.
         */
        static final int TRANSACTION_ExecCommand =
                (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.xiaomi.continuity.netbus.ICommandService interface,
         * generating a proxy if needed.
         */
        public static ICommandService asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            // In the same process this returns the Stub registered in the constructor, so calls
            // skip parceling.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (((localInterface != null) && (localInterface instanceof ICommandService))) {
                return ((ICommandService) localInterface);
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            if (code >= IBinder.FIRST_CALL_TRANSACTION
                    && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Call-range codes must start with DESCRIPTOR's token, which the Proxy writes
                // first.
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_ExecCommand: {
                    String cmd = data.readString();
                    // A ResultReceiver read from the parcel can be used to send a result back to
                    // the process that created it.
                    ResultReceiver resultReceiver = (ResultReceiver) ParcelableHelper.readParcelable(data,
                            ResultReceiver.CREATOR);
                    this.ExecCommand(cmd, resultReceiver);
                    break;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
            // No reply is written, matching the one-way send in Proxy.ExecCommand.
            return true;
        }

        public static class Proxy implements ICommandService {
            private IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void ExecCommand(String cmd, ResultReceiver resultReceiver)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(cmd);
                    ParcelableHelper.writeParcelable(data, resultReceiver, 0);
                    // FLAG_ONEWAY with a null reply returns without waiting for ExecCommand to
                    // run; the parcel is recycled in finally even if transact throws.
                    remote.transact(Stub.TRANSACTION_ExecCommand, data,
                            null, Binder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
