/*
 * Defines a binder callback that reports one of three outcomes of a social-network sign-in across
 * process boundaries: a result bundle, a cancel or an error. Stub is the receiving side, and its
 * onTransact turns call codes 1, 2 and 3 back into onResult, onCancel and onError on the subclass.
 * Proxy is the sending side: each of its methods writes the interface token and any payload, then
 * transacts one-way. asInterface chooses between the local object and a Proxy, and ParcelHelper
 * frames the nullable bundle so both sides read and write it the same way.
 */
package com.xiaomi.passport;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISNSAuthCallback extends IInterface {
    void onCancel() throws RemoteException;

    void onError() throws RemoteException;

    void onResult(Bundle bundle) throws RemoteException;

    /**
     * No-op implementation; asBinder returns null, so a Default has no binder to hand to another
     * process.
     */
    public static class Default implements ISNSAuthCallback {
        @Override
        public void onResult(Bundle bundle) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError() {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements ISNSAuthCallback {
        /**
         * Returns null for a null binder. When the binder lives in this process and was attached
         * under this descriptor, the local object is returned and calls skip marshalling;
         * otherwise calls go through a Proxy.
         */
        public static ISNSAuthCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.xiaomi.passport.ISNSAuthCallback");
            if (queryLocalInterface != null && (queryLocalInterface instanceof ISNSAuthCallback)) {
                return (ISNSAuthCallback) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 are the user call range, and only those must carry the
            // interface token. enforceInterface checks and consumes the token before any payload
            // is read.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.xiaomi.passport.ISNSAuthCallback");
            }
            // INTERFACE_TRANSACTION lies outside that range, carries no token and just answers
            // with the descriptor.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                if (code != 1) {
                    if (code != 2) {
                        if (code != 3) {
                            // Unknown codes fall back to Binder's default handling.
                            return super.onTransact(code, data, reply, flags);
                        }
                        onError();
                        return true;
                    }
                    onCancel();
                    return true;
                }
                // Code 1 reads the flag-prefixed bundle written by Proxy.onResult; a 0 flag
                // delivers null.
                onResult(ParcelHelper.readNullableParcelable(data, Bundle.CREATOR));
                return true;
            }
            reply.writeString("com.xiaomi.passport.ISNSAuthCallback");
            return true;
        }

        /**
         * Attaching under the descriptor is what lets asInterface find this object as a local
         * interface.
         */
        public Stub() {
            attachInterface(this, "com.xiaomi.passport.ISNSAuthCallback");
        }

        private static class Proxy implements ISNSAuthCallback {
            private IBinder binder;

            Proxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.passport.ISNSAuthCallback");
                    ParcelHelper.writeNullableParcelable(obtain, bundle, 0);
                    // Flag 1 is FLAG_ONEWAY, so the call returns without waiting for the receiver.
                    // That is why no reply parcel is passed, and exceptions thrown by the receiver
                    // are not reported back here.
                    this.binder.transact(1, obtain, null, 1);
                } finally {
                    // Recycled in finally so the pooled parcel goes back even when transact
                    // throws.
                    obtain.recycle();
                }
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.passport.ISNSAuthCallback");
                    // Code 2 must match the onCancel branch in onTransact; nothing follows the
                    // token.
                    this.binder.transact(2, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public void onError() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.passport.ISNSAuthCallback");
                    // Code 3 maps to onError on the receiving side.
                    this.binder.transact(3, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }
        }
    }

    // Parcelables are written behind an int flag telling whether a value follows.
    public static class ParcelHelper {
        /**
         * Reads the int flag first, and any nonzero value lets the creator read the value that
         * follows. The parcel position must therefore sit at a flag written by
         * writeNullableParcelable.
         */
        private static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes 1 followed by the value, or only 0 for null; the flags in i are passed through to
         * writeToParcel.
         */
        private static <T extends Parcelable> void writeNullableParcelable(Parcel parcel, T t, int i) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, i);
                return;
            }
            parcel.writeInt(0);
        }
    }
}
