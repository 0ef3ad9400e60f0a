/*
 * Wraps a remote ILocalFeatureManagerResponse callback so it can travel inside a Parcel and
 * forwards results or errors to it. Only the underlying strong binder is carried, so the wrapper
 * is rebuilt on the receiving side. A RemoteException from either callback is caught and ignored,
 * so callers get no signal if delivery fails.
 */
package com.xiaomi.passport.LocalFeatures;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.accounts.ILocalFeatureManagerResponse;

public class LocalFeaturesManagerResponse implements Parcelable {
    private ILocalFeatureManagerResponse remoteResponse;

    public LocalFeaturesManagerResponse(Parcel in) {
        // asInterface gives the local object when the binder lives in this process, otherwise a
        // proxy that makes cross-process calls.
        remoteResponse = ILocalFeatureManagerResponse.Stub.asInterface(in.readStrongBinder());
    }

    public void reportError(int errorCode, String errorMessage) {
        try {
            remoteResponse.onError(errorCode, errorMessage);
        } catch (RemoteException e) {

        }
    }

    public void reportResult(Bundle bundle) {
        try {
            remoteResponse.onResult(bundle);
        } catch (RemoteException e) {

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The binder written here is the one the constructor reads back in createFromParcel.
        dest.writeStrongBinder(remoteResponse.asBinder());
    }

    public static final Parcelable.Creator<LocalFeaturesManagerResponse> CREATOR = new Parcelable.Creator<LocalFeaturesManagerResponse>() {
        @Override
        public LocalFeaturesManagerResponse createFromParcel(Parcel in) {
            return new LocalFeaturesManagerResponse(in);
        }

        @Override
        public LocalFeaturesManagerResponse[] newArray(int size) {
            return new LocalFeaturesManagerResponse[size];
        }
    };
}
