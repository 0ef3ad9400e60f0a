package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The end of a sign-in that the user approved on a notification page: the user, the pass token
 * the page gave, and the service to sign in to.
 */
public class NotificationLoginEndParams implements Parcelable {
    public final String userId;
    public final String passToken;
    public final String serviceId;

    public NotificationLoginEndParams(String userId, String passToken, String serviceId) {
        this.userId = userId;
        this.passToken = passToken;
        this.serviceId = serviceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(passToken);
        dest.writeString(serviceId);
    }

    public static final Creator<NotificationLoginEndParams> CREATOR = new Creator<NotificationLoginEndParams>() {
        @Override
        public NotificationLoginEndParams createFromParcel(Parcel in) {
            return new NotificationLoginEndParams(in.readString(), in.readString(), in.readString());
        }

        @Override
        public NotificationLoginEndParams[] newArray(int size) {
            return new NotificationLoginEndParams[size];
        }
    };
}
