/*
 * Defines the binder IPC contract for a key bag service. Stub takes incoming transactions, checks
 * the interface token, reads the arguments and calls the abstract methods; the private proxy
 * writes the same arguments into a Parcel and sends them to a remote binder. asInterface chooses
 * between the two. Every proxy call is two-way and waits for a reply. encrypt, decrypt and
 * isSupported have no return value: their outcome arrives later through the listener binder that
 * is passed in. The order in which the proxy writes values must match, value for value, the order
 * in which onTransact reads them.
 */
package com.xiaomi.micloudkeybag;

import android.accounts.Account;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMiCloudKeyBagService extends IInterface {
   void decrypt(Account account, byte[] data, long timeout, IOnKeyBagCallFinishedListener listener) throws RemoteException;

   void encrypt(Account account, byte[] data, long timeout, IOnKeyBagCallFinishedListener listener) throws RemoteException;

   KeyBagKeyInfo getInstalledKeyInfo(Account account) throws RemoteException;

   int getServiceVersion() throws RemoteException;

   boolean isLastSupported(Account account) throws RemoteException;

   void isSupported(Account account, IOnKeyBagCallFinishedListener listener) throws RemoteException;

   void showDownloadNotification() throws RemoteException;

   void showUpdateNotification() throws RemoteException;

   public abstract static class Stub extends Binder implements IMiCloudKeyBagService {
      private static final String DESCRIPTOR = "com.xiaomi.micloudkeybag.IMiCloudKeyBagService";
      /**
       * These codes must agree with the literal numbers used in the onTransact switch and in each
       * proxy transact call, because the switch does not refer to the constants.
       */
      static final int TRANSACTION_decrypt = 6;
      static final int TRANSACTION_encrypt = 5;
      static final int TRANSACTION_getInstalledKeyInfo = 4;
      static final int TRANSACTION_getServiceVersion = 1;
      static final int TRANSACTION_isLastSupported = 2;
      static final int TRANSACTION_isSupported = 3;
      static final int TRANSACTION_showDownloadNotification = 7;
      static final int TRANSACTION_showUpdateNotification = 8;

      /**
       * attachInterface lets queryLocalInterface on this binder return the object itself, so
       * callers in the same process skip parceling.
       */
      public Stub() {
         this.attachInterface(this, "com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
      }

      /**
       * A null binder gives null. A binder owned by this process gives the Stub object, cast
       * directly, so calls go straight to it. Any other binder is wrapped in a proxy that sends
       * each call as a transaction.
       */
      public static IMiCloudKeyBagService asInterface(IBinder binder) {
         IMiCloudKeyBagService service;
         if (binder == null) {
            service = null;
         } else {
            IInterface local = binder.queryLocalInterface("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
            if (local != null && local instanceof IMiCloudKeyBagService) {
               service = (IMiCloudKeyBagService)local;
            } else {
               service = new Stub.MiCloudKeyBagServiceProxy(binder);
            }
         }

         return service;
      }

      public IBinder asBinder() {
         return this;
      }

      /**
       * Each case first runs enforceInterface against the token that the proxy wrote with
       * writeInterfaceToken, so a parcel for another interface is rejected before any argument is
       * read. Then it reads the arguments in the order the proxy wrote them and writes
       * writeNoException ahead of any return value.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         Account account;
         // The platform's interface transaction code is answered with the
         // descriptor so callers can ask which interface this binder implements.
         if (code != IBinder.INTERFACE_TRANSACTION) {
            switch(code) {
            case 1:
               data.enforceInterface("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
               int serviceVersion = this.getServiceVersion();
               reply.writeNoException();
               reply.writeInt(serviceVersion);
               return true;
            case 2:
               data.enforceInterface("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
               // An Account travels behind a presence int: 0 means null, and any other value means
               // the Account's fields follow.
               if (data.readInt() != 0) {
                  account = Account.CREATOR.createFromParcel(data);
               } else {
                  account = null;
               }

               boolean lastSupported = this.isLastSupported(account);
               reply.writeNoException();
               reply.writeInt(lastSupported ? 1 : 0);
               return true;
            case 3:
               data.enforceInterface("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
               if (data.readInt() != 0) {
                  account = Account.CREATOR.createFromParcel(data);
               } else {
                  account = null;
               }

               // If the caller sent a null listener, readStrongBinder yields null and asInterface
               // passes null on to isSupported.
               this.isSupported(account, IOnKeyBagCallFinishedListener.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 4:
               data.enforceInterface("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
               if (data.readInt() != 0) {
                  account = Account.CREATOR.createFromParcel(data);
               } else {
                  account = null;
               }

               KeyBagKeyInfo keyInfo = this.getInstalledKeyInfo(account);
               reply.writeNoException();
               // The result goes back with the same presence scheme: 1 followed by the fields, or
               // a single 0 when there is no key info.
               if (keyInfo != null) {
                  reply.writeInt(1);
                  // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the object as
                  // a return value.
                  keyInfo.writeToParcel(reply, 1);
               } else {
                  reply.writeInt(0);
               }

               return true;
            case 5:
               data.enforceInterface("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
               if (data.readInt() != 0) {
                  account = Account.CREATOR.createFromParcel(data);
               } else {
                  account = null;
               }

               // Java evaluates arguments from left to right, so the byte array is read first,
               // then the long, then the binder, which is the order the proxy writes them.
               // Reordering these arguments would shift every read.
               this.encrypt(account, data.createByteArray(), data.readLong(), IOnKeyBagCallFinishedListener.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 6:
               data.enforceInterface("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
               if (data.readInt() != 0) {
                  account = Account.CREATOR.createFromParcel(data);
               } else {
                  account = null;
               }

               this.decrypt(account, data.createByteArray(), data.readLong(), IOnKeyBagCallFinishedListener.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 7:
               data.enforceInterface("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
               this.showDownloadNotification();
               reply.writeNoException();
               return true;
            case 8:
               data.enforceInterface("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
               this.showUpdateNotification();
               reply.writeNoException();
               return true;
            default:
               // Codes this interface does not know go to Binder.onTransact, which handles the
               // platform's own codes and returns false for the rest.
               return super.onTransact(code, data, reply, flags);
            }
         } else {
            reply.writeString("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
            return true;
         }
      }

      /**
       * Client side, used when the binder belongs to another process. Each method obtains a data
       * parcel and a reply parcel, writes the token and its arguments, and transacts with flags 0,
       * so the call blocks until the service answers.
       */
      private static class MiCloudKeyBagServiceProxy implements IMiCloudKeyBagService {
         private IBinder remote;

         MiCloudKeyBagServiceProxy(IBinder remote) {
            this.remote = remote;
         }

         public IBinder asBinder() {
            return this.remote;
         }

         public void decrypt(Account account, byte[] bytes, long timeout, IOnKeyBagCallFinishedListener listener) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
               if (account != null) {
                  data.writeInt(1);
                  account.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               data.writeByteArray(bytes);
               data.writeLong(timeout);
               IBinder listenerBinder;
               if (listener != null) {
                  listenerBinder = listener.asBinder();
               } else {
                  listenerBinder = null;
               }

               data.writeStrongBinder(listenerBinder);
               // readException rethrows an exception that the service wrote into the reply, so a
               // remote failure surfaces here as an exception.
               this.remote.transact(6, data, reply, 0);
               reply.readException();
            } finally {
               // Both parcels are recycled in finally, so they go back to the pool even when
               // transact or readException throws.
               reply.recycle();
               data.recycle();
            }

         }

         public void encrypt(Account account, byte[] bytes, long timeout, IOnKeyBagCallFinishedListener listener) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
               if (account != null) {
                  data.writeInt(1);
                  account.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               // The array and the timeout are written after the account because the stub reads
               // them in that order.
               data.writeByteArray(bytes);
               data.writeLong(timeout);
               IBinder listenerBinder;
               if (listener != null) {
                  listenerBinder = listener.asBinder();
               } else {
                  listenerBinder = null;
               }

               data.writeStrongBinder(listenerBinder);
               this.remote.transact(5, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public KeyBagKeyInfo getInstalledKeyInfo(Account account) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
               if (account != null) {
                  data.writeInt(1);
                  account.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               this.remote.transact(4, data, reply, 0);
               reply.readException();
               // A non-zero presence int means the reply holds KeyBagKeyInfo fields; 0 gives null.
               if (reply.readInt() != 0) {
                  return KeyBagKeyInfo.CREATOR.createFromParcel(reply);
               }
               return null;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public int getServiceVersion() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int version;
            try {
               data.writeInterfaceToken("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
               this.remote.transact(1, data, reply, 0);
               reply.readException();
               // The int is read inside try, before the reply parcel is recycled; the value is
               // returned after finally has run.
               version = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return version;
         }

         public boolean isLastSupported(Account account) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
               if (account == null) {
                  data.writeInt(0);
               } else {
                  data.writeInt(1);
                  account.writeToParcel(data, 0);
               }

               this.remote.transact(2, data, reply, 0);
               reply.readException();
               // The stub writes 1 for true and 0 for false, so any non-zero value counts as true.
               return reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void isSupported(Account account, IOnKeyBagCallFinishedListener listener) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
               if (account != null) {
                  data.writeInt(1);
                  account.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               IBinder listenerBinder;
               if (listener != null) {
                  listenerBinder = listener.asBinder();
               } else {
                  listenerBinder = null;
               }

               // The listener's binder is sent as is, which lets the service call back into this
               // process later; a null listener is written as a null binder.
               data.writeStrongBinder(listenerBinder);
               this.remote.transact(3, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void showDownloadNotification() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
               // This call sends only the interface token, but it still waits for the reply so
               // that a remote exception can be rethrown.
               this.remote.transact(7, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void showUpdateNotification() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.xiaomi.micloudkeybag.IMiCloudKeyBagService");
               this.remote.transact(8, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }
      }
   }
}
