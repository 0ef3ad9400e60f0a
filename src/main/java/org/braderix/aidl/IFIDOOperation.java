/*
 * Defines a one-method Binder contract, process, that hands an Intent and a callback listener to
 * another process. Stub.asInterface returns the same-process object when the binder has one
 * registered, and otherwise wraps the binder in Proxy. Proxy writes a presence flag, the Intent
 * and the listener's binder into a Parcel and sends transaction 1 one-way. Stub.onTransact reads
 * these back in the same order and calls process. Because the call gets no reply, any result has
 * to come back through the listener.
 */
package org.braderix.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * FIDO aidl protocol interface
 */
public interface IFIDOOperation extends IInterface {

  String DESCRIPTOR = "org.braderix.aidl.IFIDOOperation";

  void process(Intent intent, IFIDOResponseListener listener) throws RemoteException;

  abstract class Stub extends Binder implements IFIDOOperation {

    /**
     * Proxy and onTransact use the literal 1, so changing this constant alone does not change the
     * wire code.
     */
    static final int TRANSACTION_process = 1;

    public Stub() {
      // Registering under the descriptor lets queryLocalInterface in asInterface find this object
      // for callers in the same process.
      this.attachInterface(this, "org.braderix.aidl.IFIDOOperation");
    }

    public static IFIDOOperation asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      } else {
        IInterface localInterface = binder.queryLocalInterface("org.braderix.aidl.IFIDOOperation");
        return (localInterface != null && localInterface instanceof IFIDOOperation ? (IFIDOOperation) localInterface : new IFIDOOperation.Stub.Proxy(binder));
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
      // Codes 1 through 16777215 are the user call range; for them enforceInterface checks the
      // token Proxy wrote first and throws SecurityException on a mismatch.
      if (code >= 1 && code <= 16777215) {
        data.enforceInterface("org.braderix.aidl.IFIDOOperation");
      }

      switch (code) {
        case IBinder.INTERFACE_TRANSACTION:
          reply.writeString("org.braderix.aidl.IFIDOOperation");
          return true;
        case 1:
          // Reads must follow the Proxy's write order: presence int with the Intent first, then
          // the listener binder.
          Intent intent = (Intent) IFIDOOperation.ParcelHelper.readParcelable(data, Intent.CREATOR);
          IFIDOResponseListener listener = IFIDOResponseListener.Stub.asInterface(data.readStrongBinder());
          this.process(intent, listener);
          return true;
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy implements IFIDOOperation {

      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      @Override
      public void process(Intent intent, IFIDOResponseListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();

        try {
          data.writeInterfaceToken("org.braderix.aidl.IFIDOOperation");
          IFIDOOperation.ParcelHelper.writeParcelable(data, intent, 0);
          data.writeStrongInterface(listener);
          // Flag 1 is FLAG_ONEWAY, so transact returns without waiting; no reply Parcel is needed,
          // and remote exceptions cannot reach the caller.
          this.remote.transact(1, data, (Parcel) null, 1);
        } finally {
          // Recycling in finally returns the Parcel to its pool even when transact throws.
          data.recycle();
        }
      }
    }
  }

  class Default implements IFIDOOperation {

    @Override
    public void process(Intent intent, IFIDOResponseListener listener) {

    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }

  abstract class ParcelHelper {

    private static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
      // A leading 1 marks a present object and a 0 marks null, which is how readParcelable tells
      // the two apart.
      if (parcelable != null) {
        parcel.writeInt(1);
        parcelable.writeToParcel(parcel, flags);
      } else {
        parcel.writeInt(0);
      }

    }

    private static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
      return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }
  }
}
