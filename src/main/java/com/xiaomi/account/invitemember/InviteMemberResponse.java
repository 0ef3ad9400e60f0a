/*
 * Carries an IXiaomiAuthResponse callback through a Parcel as its binder, so a result Bundle can
 * be sent back to whoever supplied it. Sending is wrapped so that failures are logged rather than
 * thrown to the caller.
 */
package com.xiaomi.account.invitemember;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.account.IXiaomiAuthResponse;

import common.Logger;

public class InviteMemberResponse implements Parcelable {
    private static final String TAG = "InviteMemberResponse";

    private IXiaomiAuthResponse authResponse;

    public static final Creator<InviteMemberResponse> CREATOR = new Creator<InviteMemberResponse>() {

        @Override
        public InviteMemberResponse createFromParcel(Parcel source) {
            return new InviteMemberResponse(source);
        }

        @Override
        public InviteMemberResponse[] newArray(int size) {
            return new InviteMemberResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the binder is written, so authResponse must be non-null here. The Parcel
        // constructor reverses this by turning the binder back into an interface proxy.
        dest.writeStrongBinder(authResponse.asBinder());
    }

    public InviteMemberResponse(Parcel in) {
        authResponse = IXiaomiAuthResponse.Stub.asInterface(in.readStrongBinder());
    }

    public InviteMemberResponse(IXiaomiAuthResponse response) {
        this.authResponse = response;
    }

    /**
     * Does nothing if either argument is null. If onResult throws a RuntimeException, a second
     * Bundle with extra_error_code -1 and the exception message is sent so the caller still gets
     * an answer. A failure of that second call is only logged. A RemoteException from the first
     * call is logged with no retry.
     */
    public static void sendResultSafely(IXiaomiAuthResponse response, Bundle result) {
        if (response != null && result != null) {
            try {
                response.onResult(result);
            } catch (RuntimeException re) {
                Logger.error(TAG, "RemoteException", re);
                Bundle bundle = new Bundle();
                bundle.putInt("extra_error_code", -1);
                bundle.putString("extra_error_description", re.getMessage());

                try {
                    response.onResult(bundle);
                } catch (RuntimeException e) {
                    Logger.error(TAG, "RuntimeException", e);
                } catch (RemoteException e) {
                    Logger.error(TAG, "RemoteException", e);
                }
            } catch (RemoteException re) {
                Logger.error(TAG, "RemoteException", re);
            }
        }
    }

    public void sendResult(Bundle result) {
        sendResultSafely(authResponse, result);
    }
}
