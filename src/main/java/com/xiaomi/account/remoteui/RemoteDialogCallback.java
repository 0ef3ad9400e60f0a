/*
 * Wraps an IRemoteDialogCallback binder so it can travel inside a Parcel. Writing stores only the
 * binder, and reading turns it back into the interface through the AIDL stub, so the receiver gets
 * a local object or a proxy to the sender's callback.
 */
package com.xiaomi.account.remoteui;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteDialogCallback implements Parcelable {

    public final IRemoteDialogCallback callback;

    public RemoteDialogCallback(IRemoteDialogCallback callback) {
        this.callback = callback;
    }

    protected RemoteDialogCallback(Parcel in) {
        // Stub.asInterface returns the local implementation when the binder lives in this process,
        // otherwise a proxy that forwards calls across processes.
        callback = IRemoteDialogCallback.Stub.asInterface(in.readStrongBinder());
    }

    @Override
    public int describeContents() {
        // Zero because the content holds only a binder and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(callback.asBinder());
    }

    public static final Creator<RemoteDialogCallback> CREATOR = new Creator<RemoteDialogCallback>() {
        @Override
        public RemoteDialogCallback createFromParcel(Parcel in) {
            return new RemoteDialogCallback(in);
        }

        @Override
        public RemoteDialogCallback[] newArray(int size) {
            return new RemoteDialogCallback[size];
        }
    };
}
