/*
 * Holds the outcome of a token-based social login: a result code, user and session tokens, URLs
 * and login flags. It is assembled through the nested Builder or rebuilt from a Parcel. Most
 * fields are final, while authCode, autoLogin and newUser can be changed after construction.
 * writeToParcel writes each field in a fixed order and then three flag bytes, and the Parcel
 * constructor reads them back in that same order, so a new field must go at the same position in
 * both.
 */
package com.xiaomi.passport.sns.snscorelib.internal.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SNSTokenLoginResult implements Parcelable {

    public final int code;

    public final String userId;

    public final String passToken;

    public final String serviceToken;

    public final String security;

    public final String redirectUrl;

    public final String nonce;

    public final String callbackUrl;

    public final String ssecurity;

    public final String location;

    /**
     * Not final, so a holder can replace it after the object is built, and the change carries over
     * because writeToParcel writes the current value.
     */
    public String authCode;

    public boolean autoLogin;

    /**
     * Three-state: it stays null when the Builder never set it, and parceling keeps that apart
     * from false.
     */
    public Boolean newUser;

    /**
     * Never null once constructed: the Builder path turns null into false, and the Parcel path
     * stores a plain comparison result.
     */
    public final Boolean bindRequired;

    private SNSTokenLoginResult(Builder builder) {
        code = builder.code;
        userId = builder.userId;
        passToken = builder.passToken;
        serviceToken = builder.serviceToken;
        security = builder.security;
        redirectUrl = builder.redirectUrl;
        nonce = builder.nonce;
        callbackUrl = builder.callbackUrl;
        ssecurity = builder.ssecurity;
        location = builder.location;
        authCode = builder.authCode;
        autoLogin = builder.autoLogin;
        newUser = builder.newUser;
        // A Boolean left null in the Builder becomes false here, so setBindRequired(null) and not
        // calling the setter give the same result.
        bindRequired = builder.bindRequired != null && builder.bindRequired;
    }

    private SNSTokenLoginResult(Parcel in) {
        code = in.readInt();
        userId = in.readString();
        passToken = in.readString();
        serviceToken = in.readString();
        security = in.readString();
        redirectUrl = in.readString();
        nonce = in.readString();
        callbackUrl = in.readString();
        ssecurity = in.readString();
        location = in.readString();
        authCode = in.readString();
        // Any nonzero byte counts as true, which matches the 1 or 0 written for autoLogin.
        autoLogin = in.readByte() != 0;
        byte b = in.readByte();
        // Decodes the byte written for newUser: 0 gives null, 1 gives true, and 2 gives false.
        newUser = b == 0 ? null : b == 1;
        // Only byte 1 gives true, while both 0 and 2 give false, so this field always comes back
        // as a non-null Boolean.
        bindRequired = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(userId);
        dest.writeString(passToken);
        dest.writeString(serviceToken);
        dest.writeString(security);
        dest.writeString(redirectUrl);
        dest.writeString(nonce);
        dest.writeString(callbackUrl);
        dest.writeString(ssecurity);
        dest.writeString(location);
        dest.writeString(authCode);
        dest.writeByte((byte) (autoLogin ? 1 : 0));
        // 0 = null, 1 = true, 2 = false
        dest.writeByte((byte) (newUser == null ? 0 : newUser ? 1 : 2));
        // Starts at the code for false and is overwritten for null or true, using the same 0/1/2
        // scheme as newUser.
        byte b = (byte) 2;
        if (bindRequired == null) {
            b = (byte) 0;
        } else if (bindRequired) {
            b = (byte) 1;
        }
        dest.writeByte(b);
    }

    public static final Creator<SNSTokenLoginResult> CREATOR =
            new Creator<SNSTokenLoginResult>() {
                @Override
                public SNSTokenLoginResult createFromParcel(Parcel in) {
                    return new SNSTokenLoginResult(in);
                }

                @Override
                public SNSTokenLoginResult[] newArray(int size) {
                    return new SNSTokenLoginResult[size];
                }
            };

    /**
     * Fields default to 0, null or false until they are set. Each setter returns this so calls can
     * be chained before build.
     */
    public static class Builder {

        private int code;
        private String userId;
        private String passToken;
        private String serviceToken;
        private String security;
        private String redirectUrl;
        private String nonce;
        private String callbackUrl;
        private String ssecurity;
        private String location;
        private String authCode;
        private boolean autoLogin;
        private Boolean newUser;
        /**
         * Kept as a nullable Boolean here; the null case is turned into false only when build
         * runs.
         */
        private Boolean bindRequired;

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
            return this;
        }

        public Builder setPassToken(String passToken) {
            this.passToken = passToken;
            return this;
        }

        public Builder setAutoLogin(boolean autoLogin) {
            this.autoLogin = autoLogin;
            return this;
        }

        public SNSTokenLoginResult build() {
            return new SNSTokenLoginResult(this);
        }

        public Builder setServiceToken(String serviceToken) {
            this.serviceToken = serviceToken;
            return this;
        }

        public Builder setBindRequired(Boolean bindRequired) {
            this.bindRequired = bindRequired;
            return this;
        }

        public Builder setNewUser(Boolean newUser) {
            this.newUser = newUser;
            return this;
        }

        public Builder setSecurity(String security) {
            this.security = security;
            return this;
        }

        public Builder setLocation(String location) {
            this.location = location;
            return this;
        }

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setCallbackUrl(String callbackUrl) {
            this.callbackUrl = callbackUrl;
            return this;
        }

        public Builder setAuthCode(String authCode) {
            this.authCode = authCode;
            return this;
        }

        public Builder setSsecurity(String ssecurity) {
            this.ssecurity = ssecurity;
            return this;
        }
    }
}
