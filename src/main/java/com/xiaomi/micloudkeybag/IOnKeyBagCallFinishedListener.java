/*
 * Defines the binder callback through which the key bag service reports results to a client. The
 * service holds a proxy and calls one of three methods; the client's Stub takes the transaction
 * and calls its own implementation. Every proxy call is one-way: there is no reply parcel and the
 * caller does not wait, so the stub writes nothing back and nothing thrown by the client is
 * returned to the caller. Each call sends a result code, then either a byte array or a boolean
 * written as an int.
 */
package com.xiaomi.micloudkeybag;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOnKeyBagCallFinishedListener extends IInterface {
   void onDecryptFinished(int resultCode, byte[] result) throws RemoteException;

   void onEncryptFinished(int resultCode, byte[] result) throws RemoteException;

   void onIsSupportedFinished(int resultCode, boolean supported) throws RemoteException;

   public abstract static class Stub extends Binder implements IOnKeyBagCallFinishedListener {
      private static final String DESCRIPTOR = "com.xiaomi.micloudkeybag.IOnKeyBagCallFinishedListener";
      static final int TRANSACTION_onDecryptFinished = 3;
      static final int TRANSACTION_onEncryptFinished = 2;
      static final int TRANSACTION_onIsSupportedFinished = 1;

      public Stub() {
         this.attachInterface(this, "com.xiaomi.micloudkeybag.IOnKeyBagCallFinishedListener");
      }

      /**
       * A null binder gives null. A binder owned by this process gives the Stub object itself. Any
       * other binder is wrapped in a one-way proxy.
       */
      public static IOnKeyBagCallFinishedListener asInterface(IBinder binder) {
         IOnKeyBagCallFinishedListener listener;
         if (binder == null) {
            listener = null;
         } else {
            IInterface local = binder.queryLocalInterface("com.xiaomi.micloudkeybag.IOnKeyBagCallFinishedListener");
            if (local != null && local instanceof IOnKeyBagCallFinishedListener) {
               listener = (IOnKeyBagCallFinishedListener)local;
            } else {
               listener = new Stub.OnKeyBagCallFinishedListenerProxy(binder);
            }
         }

         return listener;
      }

      public IBinder asBinder() {
         return this;
      }

      /**
       * These nested checks act as a switch on codes 1, 2 and 3, plus the interface query code.
       * Reply stays untouched in every branch because the proxy sends each call with the one-way
       * flag.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code != 1) {
            if (code != 2) {
               if (code != 3) {
                  if (code != IBinder.INTERFACE_TRANSACTION) {
                     return super.onTransact(code, data, reply, flags);
                  } else {
                     reply.writeString("com.xiaomi.micloudkeybag.IOnKeyBagCallFinishedListener");
                     return true;
                  }
               } else {
                  data.enforceInterface("com.xiaomi.micloudkeybag.IOnKeyBagCallFinishedListener");
                  // Arguments are read from left to right, so the result code comes before the
                  // array, matching the proxy's write order.
                  this.onDecryptFinished(data.readInt(), data.createByteArray());
                  return true;
               }
            } else {
               data.enforceInterface("com.xiaomi.micloudkeybag.IOnKeyBagCallFinishedListener");
               this.onEncryptFinished(data.readInt(), data.createByteArray());
               return true;
            }
         } else {
            data.enforceInterface("com.xiaomi.micloudkeybag.IOnKeyBagCallFinishedListener");
            int resultCode = data.readInt();
            boolean supported;
            // Any non-zero int counts as true; the proxy writes 1 or 0.
            if (data.readInt() != 0) {
               supported = true;
            } else {
               supported = false;
            }

            this.onIsSupportedFinished(resultCode, supported);
            return true;
         }
      }

      private static class OnKeyBagCallFinishedListenerProxy implements IOnKeyBagCallFinishedListener {
         private IBinder remote;

         OnKeyBagCallFinishedListenerProxy(IBinder remote) {
            this.remote = remote;
         }

         public IBinder asBinder() {
            return this.remote;
         }

         public void onDecryptFinished(int resultCode, byte[] result) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.xiaomi.micloudkeybag.IOnKeyBagCallFinishedListener");
               data.writeInt(resultCode);
               data.writeByteArray(result);
               // Flag 1 is IBinder.FLAG_ONEWAY. With a null reply parcel, transact returns without
               // waiting for the callee to run.
               this.remote.transact(3, data, (Parcel)null, 1);
            } finally {
               data.recycle();
            }

         }

         public void onEncryptFinished(int resultCode, byte[] result) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.xiaomi.micloudkeybag.IOnKeyBagCallFinishedListener");
               data.writeInt(resultCode);
               data.writeByteArray(result);
               this.remote.transact(2, data, (Parcel)null, 1);
            } finally {
               data.recycle();
            }

         }

         public void onIsSupportedFinished(int resultCode, boolean supported) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.xiaomi.micloudkeybag.IOnKeyBagCallFinishedListener");
               data.writeInt(resultCode);
               // A boolean crosses binder as an int; for example, true is written as 1 and read
               // back as true by the stub.
               byte supportedFlag = 0;
               if (supported) {
                  supportedFlag = 1;
               }

               data.writeInt(supportedFlag);
               this.remote.transact(1, data, (Parcel)null, 1);
            } finally {
               data.recycle();
            }

         }
      }
   }
}
