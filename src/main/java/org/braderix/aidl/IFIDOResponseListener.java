/*
 * Carries the result Intent back to the side that called process, using the same Binder pattern as
 * the request interfaces. Unlike those, onResult is a blocking two-way call. Proxy sends
 * transaction 1 with flags 0 and waits for a reply. Stub.onTransact calls onResult and then writes
 * a no-exception marker, which the Proxy checks through readException, so errors reported in the
 * reply surface to the caller as exceptions.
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
public interface IFIDOResponseListener extends IInterface {

  String DESCRIPTOR = "org.braderix.aidl.IFIDOResponseListener";

  void onResult(Intent intent) throws RemoteException;

  abstract class Stub extends Binder implements IFIDOResponseListener {

    /**
     * The Proxy and onTransact both use the literal 1 for this code.
     */
    static final int TRANSACTION_onResult = 1;

    public Stub() {
      this.attachInterface(this, "org.braderix.aidl.IFIDOResponseListener");
    }

    public static IFIDOResponseListener asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      } else {
        IInterface localInterface = binder.queryLocalInterface("org.braderix.aidl.IFIDOResponseListener");
        // A same-process listener is called directly with no parceling; otherwise calls go through
        // Proxy.
        return (localInterface != null && localInterface instanceof IFIDOResponseListener ? (IFIDOResponseListener) localInterface : new IFIDOResponseListener.Stub.Proxy(binder));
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
        // Checking the token before dispatch rejects Parcels written for another interface.
        data.enforceInterface("org.braderix.aidl.IFIDOResponseListener");
      }

      switch (code) {
        case IBinder.INTERFACE_TRANSACTION:
          reply.writeString("org.braderix.aidl.IFIDOResponseListener");
          return true;
        case 1:
          Intent intent = (Intent) IFIDOResponseListener.ParcelHelper.readParcelable(data, Intent.CREATOR);
          this.onResult(intent);
          // The marker is written only after onResult returns normally, and the Proxy's
          // readException expects it.
          reply.writeNoException();
          return true;
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy implements IFIDOResponseListener {

      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      @Override
      public void onResult(Intent intent) throws RemoteException {
        Parcel data = Parcel.obtain();
        // A reply Parcel is needed here because this call waits for the remote side to answer.
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken("org.braderix.aidl.IFIDOResponseListener");
          IFIDOResponseListener.ParcelHelper.writeParcelable(data, intent, 0);
          // Flags 0 makes transact block until the remote onResult has finished.
          remote.transact(1, data, reply, 0);
          // If the reply holds an exception marker, readException rethrows it here; a no-exception
          // marker lets the call return.
          reply.readException();
        } finally {
          // Both Parcels are recycled even if transact or readException throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  class Default implements IFIDOResponseListener {

    /**
     * The Default implementation ignores the result.
     */
    @Override
    public void onResult(Intent intent) {

    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }

  abstract class ParcelHelper {

    private static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
      // A presence int comes before the Intent body, so a null Intent costs only a single 0.
      if (parcelable != null) {
        parcel.writeInt(1);
        parcelable.writeToParcel(parcel, flags);
      } else {
        parcel.writeInt(0);
      }

    }

    private static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
      // For example, a leading 1 makes Intent.CREATOR read the Intent, and a leading 0 returns
      // null.
      return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }
  }
}
