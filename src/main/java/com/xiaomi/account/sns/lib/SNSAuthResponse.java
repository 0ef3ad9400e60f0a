/*
 * Parcelable wrapper that carries an ISNSAuthResponse binder inside a Parcel, so the receiving
 * process gets a callable object.
 */
package com.xiaomi.account.sns.lib;

import android.os.Parcel;
import android.os.Parcelable;

public class SNSAuthResponse implements Parcelable {
    public static final Parcelable.Creator<SNSAuthResponse> CREATOR = new Parcelable.Creator<SNSAuthResponse>() {
        @Override
        public SNSAuthResponse createFromParcel(Parcel parcel) {
            return new SNSAuthResponse(parcel);
        }

        @Override
        public SNSAuthResponse[] newArray(int i) {
            return new SNSAuthResponse[i];
        }
    };
    public final ISNSAuthResponse callback;

    public SNSAuthResponse(ISNSAuthResponse callback) {
        this.callback = callback;
    }

    protected SNSAuthResponse(Parcel parcel) {
        // asInterface yields the local object in the same process and a proxy otherwise; a null
        // binder gives a null callback.
        this.callback = ISNSAuthResponse.Stub.asInterface(parcel.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the callback's binder, so a Default instance, whose asBinder is null, is sent as
        // no binder.
        parcel.writeStrongInterface(this.callback);
    }
}
