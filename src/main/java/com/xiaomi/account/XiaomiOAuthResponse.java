package com.xiaomi.account;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import common.Logger;

/**
 * The caller's OAuth callback in a form that travels in an intent: only its binder is written, so
 * the copy read back talks to the same caller. A result or cancel to no callback, or to a caller
 * that has gone away, is dropped.
 */
public class XiaomiOAuthResponse implements Parcelable {
    private static final String TAG = "XiaomiOAuthResponse";

    private final IXiaomiAuthResponse response;

    public XiaomiOAuthResponse(IXiaomiAuthResponse response) {
        this.response = response;
    }

    protected XiaomiOAuthResponse(Parcel in) {
        this.response = IXiaomiAuthResponse.Stub.asInterface(in.readStrongBinder());
    }

    public void onResult(Bundle result) {
        notifyResult(response, result);
    }

    public void onCancel() {
        notifyCancel(response);
    }

    public static void notifyResult(IXiaomiAuthResponse response, Bundle result) {
        if (response == null) {
            return;
        }
        try {
            response.onResult(result);
        } catch (RemoteException | RuntimeException e) {
            Logger.error(TAG, "onResult", e);
        }
    }

    public static void notifyCancel(IXiaomiAuthResponse response) {
        if (response == null) {
            return;
        }
        try {
            response.onCancel();
        } catch (RemoteException | RuntimeException e) {
            Logger.error(TAG, "onCancel", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(response == null ? null : response.asBinder());
    }

    public static final Creator<XiaomiOAuthResponse> CREATOR = new Creator<XiaomiOAuthResponse>() {
        @Override
        public XiaomiOAuthResponse createFromParcel(Parcel source) {
            return new XiaomiOAuthResponse(source);
        }

        @Override
        public XiaomiOAuthResponse[] newArray(int size) {
            return new XiaomiOAuthResponse[size];
        }
    };
}
