/*
 * Wraps an ISNSAuthCallback so it can travel in an Intent or in saved state, and gives the
 * activity three notify methods that log failures instead of throwing. Parceling writes only the
 * callback's binder. Unparceling rebuilds the callback through Stub.asInterface, yielding the
 * local object in the same process or a Proxy otherwise.
 */
package com.xiaomi.passport.sns;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.passport.ISNSAuthCallback;

import common.Logger;

public class SNSAuthResponse implements Parcelable {
    public static final String SNS_AUTH_RESULT = "sns_auth_result";
    public static final String TAG = "SNSAuthResponse";
    private ISNSAuthCallback callback;
    public static final Parcelable.Creator<SNSAuthResponse> CREATOR = new Parcelable.Creator<SNSAuthResponse>() {
        @Override // android.os.Parcelable.Creator
        public SNSAuthResponse createFromParcel(Parcel in) {
            return new SNSAuthResponse(in);
        }

        @Override // android.os.Parcelable.Creator
        public SNSAuthResponse[] newArray(int size) {
            return new SNSAuthResponse[size];
        }
    };

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public SNSAuthResponse(ISNSAuthCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing when there is no callback. Remote and runtime failures are logged and
     * swallowed, so the caller still goes on to finish.
     */
    public void notifyCancel() {
        if (this.callback == null) {
            return;
        }
        try {
            this.callback.onCancel();
        } catch (RemoteException e) {
            Logger.log(TAG, "RemoteException", e);
        } catch (RuntimeException e2) {
            Logger.log(TAG, "RuntimeException", e2);
        }
    }

    public void notifyError() {
        if (this.callback == null) {
            return;
        }
        try {
            this.callback.onError();
        } catch (RemoteException e) {
            Logger.log(TAG, "RemoteException", e);
        } catch (RuntimeException e2) {
            Logger.log(TAG, "RuntimeException", e2);
        }
    }

    public void notifyResult(SNSAuthResult result) {
        // A null result is dropped silently, so no outcome reaches the callback in that case.
        if (this.callback == null || result == null) {
            return;
        }
        try {
            // The result is wrapped in a Bundle under SNS_AUTH_RESULT, the key a receiver must use
            // to read it back.
            Bundle bundle = new Bundle();
            bundle.putParcelable(SNS_AUTH_RESULT, result);
            this.callback.onResult(bundle);
        } catch (RemoteException e) {
            Logger.log(TAG, "RemoteException", e);
        } catch (RuntimeException e2) {
            Logger.log(TAG, "RemoteException", e2);
        }
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // A null callback writes a null binder, which asInterface turns back into a null callback,
        // making every notify method a no-op.
        dest.writeStrongBinder(this.callback == null ? null : this.callback.asBinder());
    }

    public SNSAuthResponse(Parcel in) {
        this.callback = ISNSAuthCallback.Stub.asInterface(in.readStrongBinder());
    }
}
