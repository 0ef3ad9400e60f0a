/*
 * Same one-way process contract as the operation interface, but under its own descriptor, so
 * binders for the two interfaces do not match each other. asInterface gives same-process callers
 * the Stub itself and gives remote callers a Proxy. The Proxy parcels an optional Intent plus the
 * listener binder and fires transaction 1 without waiting. onTransact unpacks them in that order
 * and calls process. Default does nothing and has no binder.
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
public interface IFIDOPrivileged extends IInterface {

  String DESCRIPTOR = "org.braderix.aidl.IFIDOPrivileged";

  void process(Intent intent, IFIDOResponseListener listener) throws RemoteException;

  /**
   * Implementation of AIDL IPC
   */
  abstract class Stub extends Binder implements IFIDOPrivileged {

    /**
     * Only documents the code; the Proxy and the switch both hard-code 1.
     */
    static final int TRANSACTION_process = 1;

    public Stub() {
      this.attachInterface(this, "org.braderix.aidl.IFIDOPrivileged");
    }

    public static IFIDOPrivileged asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      } else {
        IInterface localInterface = binder.queryLocalInterface("org.braderix.aidl.IFIDOPrivileged");
        // A null binder yields null; a local object of another type falls through to a Proxy.
        return (localInterface != null && localInterface instanceof IFIDOPrivileged ? (IFIDOPrivileged) localInterface : new IFIDOPrivileged.Stub.Proxy(binder));
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
      if (code >= 1 && code <= 16777215) {
        // The token check runs before the switch, so a caller that wrote a different descriptor
        // fails before any argument is read.
        data.enforceInterface("org.braderix.aidl.IFIDOPrivileged");
      }

      switch (code) {
        case IBinder.INTERFACE_TRANSACTION:
          reply.writeString("org.braderix.aidl.IFIDOPrivileged");
          return true;
        case 1:
          Intent intent = (Intent) IFIDOPrivileged.ParcelHelper.readParcelable(data, Intent.CREATOR);
          // A null listener binder becomes a null listener, so the process implementation must
          // handle null.
          IFIDOResponseListener listener = IFIDOResponseListener.Stub.asInterface(data.readStrongBinder());
          this.process(intent, listener);
          return true;
        default:
          // Unknown codes go to Binder's default handling, which returns false for codes it does
          // not know.
          return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy implements IFIDOPrivileged {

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
          data.writeInterfaceToken("org.braderix.aidl.IFIDOPrivileged");
          ParcelHelper.writeParcelable(data, intent, 0);
          data.writeStrongInterface(listener);
          // A null reply together with flag 1 sends the call one-way; the sender cannot learn
          // whether process succeeded.
          this.remote.transact(1, data, (Parcel) null, 1);
        } finally {
          // Recycling happens whether or not transact succeeds.
          data.recycle();
        }
      }
    }
  }

  class Default implements IFIDOPrivileged {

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
      if (parcelable != null) {
        parcel.writeInt(1);
        parcelable.writeToParcel(parcel, flags);
      } else {
        parcel.writeInt(0);
      }

    }

    private static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
      // For example, a Parcel starting with 0 returns null without calling the creator; any
      // nonzero int lets the creator read the Intent.
      return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }
  }
}
