/*
 * Callback contract that carries device and service presence changes across processes over Binder.
 * A sender holds a Proxy, which writes the interface token and each argument into a pooled Parcel
 * and fires a one-way transaction. The receiving Stub checks the token, reads the arguments back
 * in the same order through ParcelHelper and calls the matching abstract method. ParcelHelper puts
 * a presence marker before every parcelable so null arguments survive the trip, and Default is an
 * empty listener.
 */
package com.xiaomi.continuity.networking;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IServiceListener extends IInterface {
    /**
     * Every Proxy call writes this token first and Stub.onTransact checks it, so both sides must
     * hold the same string or the call is rejected.
     */
    String DESCRIPTOR = "com.xiaomi.continuity.networking.IServiceListener";

    void onDeviceChanged(TrustedDeviceInfo deviceInfo) throws RemoteException;
    
    void onServiceChanged(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo) throws RemoteException;
    
    void onServiceOffline(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo, int reason) throws RemoteException;
    
    void onServiceOnline(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo) throws RemoteException;
    
    public static abstract class Stub extends Binder implements IServiceListener {
        /**
         * Proxy and Stub share these codes, and a peer built with different numbers would dispatch
         * to the wrong method. All four lie in the 1..0xFFFFFF range whose token is checked.
         */
        static final int TRANSACTION_onDeviceChanged = 3;

        static final int TRANSACTION_onServiceChanged = 4;

        static final int TRANSACTION_onServiceOffline = 2;

        static final int TRANSACTION_onServiceOnline = 1;
        
        /**
         * Returns null for a null binder and the object itself when the binder lives in this
         * process, so those calls are plain method calls. Any other binder is wrapped in a Proxy
         * that marshals every call.
         */
        public static IServiceListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IServiceListener) {
                return (IServiceListener)iInterface;
            }
            return new Proxy(iBinder);
        }
        
        public IBinder asBinder() {
            return this;
        }
        
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it for same-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Codes 1 through 16777215 (0xFFFFFF, the last user call code) must begin with the token,
         * and enforceInterface throws SecurityException when it differs. Framework codes above
         * that range skip the check.
         */
        public boolean onTransact(int n, Parcel parcel, Parcel parcel2, int n2) throws RemoteException {
            if (n >= 1) {
                if (n <= 16777215) {
                    parcel.enforceInterface(DESCRIPTOR);
                }
            }
            switch (n) {
            default: {
                // Unknown codes fall through to Binder, which serves the framework's own codes and
                // returns false for the rest.
                return super.onTransact(n, parcel, parcel2, n2);
            }
            case TRANSACTION_onServiceChanged: {
                // Arguments are read in the order Proxy wrote them, service first and then device.
                // No reply is written because every Proxy call is one-way.
                this.onServiceChanged((BusinessServiceInfo)ParcelHelper.readParcelable(parcel, BusinessServiceInfo.CREATOR), (TrustedDeviceInfo)ParcelHelper.readParcelable(parcel, TrustedDeviceInfo.CREATOR));
                return true;
            }
            case TRANSACTION_onDeviceChanged: {
                this.onDeviceChanged((TrustedDeviceInfo)ParcelHelper.readParcelable(parcel, TrustedDeviceInfo.CREATOR));
                return true;
            }
            case TRANSACTION_onServiceOffline: {
                // The reason int follows the two parcelables, so it is read only after both have
                // been consumed.
                this.onServiceOffline((BusinessServiceInfo)ParcelHelper.readParcelable(parcel, BusinessServiceInfo.CREATOR), (TrustedDeviceInfo)ParcelHelper.readParcelable(parcel, TrustedDeviceInfo.CREATOR), parcel.readInt());
                return true;
            }
            case TRANSACTION_onServiceOnline: {
                this.onServiceOnline((BusinessServiceInfo)ParcelHelper.readParcelable(parcel, BusinessServiceInfo.CREATOR), (TrustedDeviceInfo)ParcelHelper.readParcelable(parcel, TrustedDeviceInfo.CREATOR));
                return true;
            }
            // interface descriptor query
            case IBinder.INTERFACE_TRANSACTION: {
                // The reply carries the descriptor so a peer can learn which interface this binder
                // implements. This code lies above 0xFFFFFF, so no token was required.
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
            }
        }
        
        public static class Proxy implements IServiceListener {
            /**
             * Binder of the receiving process; every listener call becomes a transaction on it.
             */
            private IBinder remote;
            
            public Proxy(IBinder mRemote) {
                this.remote = mRemote;
            }
            
            public IBinder asBinder() {
                return this.remote;
            }
            
            @Override
            public void onDeviceChanged(TrustedDeviceInfo deviceInfo) throws RemoteException {
                // The parcel comes from a pool and goes back to it in finally, even when transact
                // throws.
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 writes the value plainly, and ParcelHelper puts the 1/0 marker ahead
                    // of it.
                    ParcelHelper.writeParcelable(parcel, deviceInfo, 0);
                    // FLAG_ONEWAY with no reply parcel makes transact return without waiting for
                    // the listener to run, so the listener's failures do not come back to this
                    // caller.
                    this.remote.transact(Stub.TRANSACTION_onDeviceChanged, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }
            
            @Override
            public void onServiceChanged(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeParcelable(parcel, serviceInfo, 0);
                    ParcelHelper.writeParcelable(parcel, deviceInfo, 0);
                    this.remote.transact(Stub.TRANSACTION_onServiceChanged, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }
            
            @Override
            public void onServiceOffline(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo, int reason) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeParcelable(parcel, serviceInfo, 0);
                    ParcelHelper.writeParcelable(parcel, deviceInfo, 0);
                    // Written after both parcelables to match the read order in onTransact.
                    parcel.writeInt(reason);
                    this.remote.transact(Stub.TRANSACTION_onServiceOffline, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }
            
            @Override
            public void onServiceOnline(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeParcelable(parcel, serviceInfo, 0);
                    ParcelHelper.writeParcelable(parcel, deviceInfo, 0);
                    this.remote.transact(Stub.TRANSACTION_onServiceOnline, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }
        }
    }

    /**
     * Listener whose methods ignore every event; asBinder returns null, so it has no binder of its
     * own.
     */
    public class Default implements IServiceListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onServiceChanged(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo) {

        }

        @Override
        public void onServiceOffline(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo, int reason) {

        }

        @Override
        public void onServiceOnline(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo) {

        }

        @Override
        public void onDeviceChanged(TrustedDeviceInfo deviceInfo) {

        }
    }

    /**
     * Frames each parcelable with an int marker: 1 followed by the object's fields, or a lone 0
     * for null. Reads and writes must stay paired.
     */
    public abstract static class ParcelHelper {
        static Object readParcelable(Parcel _aidl_source, Parcelable.Creator _aidl_creator) {
            return readNullableParcelable(_aidl_source, _aidl_creator);
        }
        
        static void writeParcelable(Parcel _aidl_dest, Parcelable _aidl_value, int _aidl_flag) {
            writeNullableParcelable(_aidl_dest, _aidl_value, _aidl_flag);
        }
        
        private static Object readNullableParcelable(Parcel _aidl_source, Parcelable.Creator _aidl_creator) {
            Object _aidl_res = null;
            int _aidl_tmp = _aidl_source.readInt();
            // Any non-zero marker means an object follows. A 0 leaves the creator uncalled and
            // yields null.
            if (_aidl_tmp != 0) {
                _aidl_res = _aidl_creator.createFromParcel(_aidl_source);
            }
            return _aidl_res;
        }
        
        private static void writeNullableParcelable(Parcel _aidl_dest, Parcelable _aidl_nullableParcelable, int _aidl_flag) {
            if (_aidl_nullableParcelable != null) {
                _aidl_dest.writeInt(1);
                _aidl_nullableParcelable.writeToParcel(_aidl_dest, _aidl_flag);
                return;
            }
            // A null value costs only this single int. For example, onDeviceChanged(null) sends
            // the token plus one 0, and Stub hands null to the listener.
            _aidl_dest.writeInt(0);
        }
    }
}
