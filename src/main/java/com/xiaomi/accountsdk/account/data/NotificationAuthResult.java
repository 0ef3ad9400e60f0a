package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the notification (approval) page hands back when it ends: the signed-in user, the tokens it
 * issued, and the identity token or reset code it confirmed.
 */
public class NotificationAuthResult implements Parcelable {
    public final String userId;
    public final String passToken;
    public final String serviceToken;
    public final String passportSecurityPh;
    public final String passportSecuritySlh;
    public final String identityAuthToken;
    public final String location;
    public final String code;

    private NotificationAuthResult(Builder builder) {
        this.userId = builder.userId;
        this.passToken = builder.passToken;
        this.serviceToken = builder.serviceToken;
        this.passportSecurityPh = builder.passportSecurityPh;
        this.passportSecuritySlh = builder.passportSecuritySlh;
        this.identityAuthToken = builder.identityAuthToken;
        this.location = builder.location;
        this.code = builder.code;
    }

    public static class Builder {
        private String userId;
        private String passToken;
        private String serviceToken;
        private String passportSecurityPh;
        private String passportSecuritySlh;
        private String identityAuthToken;
        private String location;
        private String code;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setPassToken(String passToken) {
            this.passToken = passToken;
            return this;
        }

        public Builder setServiceToken(String serviceToken) {
            this.serviceToken = serviceToken;
            return this;
        }

        public Builder setPassportSecurityPh(String passportSecurityPh) {
            this.passportSecurityPh = passportSecurityPh;
            return this;
        }

        public Builder setPassportSecuritySlh(String passportSecuritySlh) {
            this.passportSecuritySlh = passportSecuritySlh;
            return this;
        }

        public Builder setIdentityAuthToken(String identityAuthToken) {
            this.identityAuthToken = identityAuthToken;
            return this;
        }

        public Builder setLocation(String location) {
            this.location = location;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public NotificationAuthResult build() {
            return new NotificationAuthResult(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(passToken);
        dest.writeString(serviceToken);
        dest.writeString(passportSecurityPh);
        dest.writeString(passportSecuritySlh);
        dest.writeString(identityAuthToken);
        dest.writeString(location);
        dest.writeString(code);
    }

    public static final Creator<NotificationAuthResult> CREATOR = new Creator<NotificationAuthResult>() {
        @Override
        public NotificationAuthResult createFromParcel(Parcel in) {
            return new Builder().setUserId(in.readString()).setPassToken(in.readString()).setServiceToken(in.readString())
                    .setPassportSecurityPh(in.readString()).setPassportSecuritySlh(in.readString())
                    .setIdentityAuthToken(in.readString()).setLocation(in.readString()).setCode(in.readString()).build();
        }

        @Override
        public NotificationAuthResult[] newArray(int size) {
            return new NotificationAuthResult[size];
        }
    };
}
