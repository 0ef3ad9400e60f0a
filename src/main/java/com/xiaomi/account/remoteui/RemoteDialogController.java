/*
 * Wraps an IRemoteDialogController binder so it can be passed through a Parcel. Only the strong
 * binder is written. The Parcel constructor rebuilds the interface with Stub.asInterface, so the
 * reading side gets either the same local object or a cross-process proxy.
 */
package com.xiaomi.account.remoteui;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteDialogController implements Parcelable {

    public final IRemoteDialogController controller;

    public RemoteDialogController(IRemoteDialogController controller) {
        this.controller = controller;
    }

    protected RemoteDialogController(Parcel in) {
        controller = IRemoteDialogController.Stub.asInterface(in.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the binder rather than any state means calls on the rebuilt controller reach the
        // original object in the sending process.
        dest.writeStrongBinder(controller.asBinder());
    }

    public static final Creator<RemoteDialogController> CREATOR = new Creator<RemoteDialogController>() {
        @Override
        public RemoteDialogController createFromParcel(Parcel in) {
            return new RemoteDialogController(in);
        }

        @Override
        public RemoteDialogController[] newArray(int size) {
            return new RemoteDialogController[size];
        }
    };
}
