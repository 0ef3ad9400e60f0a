package com.xiaomi.accountsdk.guestaccount.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A guest account of this device: its user id and pass token, and the service token (with its
 * security) for the service id it was asked for.
 */
public final class GuestAccount implements Parcelable {
    public final String userId;
    public final String passToken;
    public final String sid;
    public final String serviceToken;
    public final String security;

    public GuestAccount(String userId, String passToken, String sid, String serviceToken, String security) {
        this.userId = userId;
        this.passToken = passToken;
        this.sid = sid;
        this.serviceToken = serviceToken;
        this.security = security;
    }

    /** The account as another app may see it: without the pass token. */
    public GuestAccount withoutPassToken() {
        return new GuestAccount(userId, null, sid, serviceToken, security);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(passToken);
        dest.writeString(sid);
        dest.writeString(serviceToken);
        dest.writeString(security);
    }

    public static final Creator<GuestAccount> CREATOR = new Creator<GuestAccount>() {
        @Override
        public GuestAccount createFromParcel(Parcel source) {
            return new GuestAccount(source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString());
        }

        @Override
        public GuestAccount[] newArray(int size) {
            return new GuestAccount[size];
        }
    };
}
