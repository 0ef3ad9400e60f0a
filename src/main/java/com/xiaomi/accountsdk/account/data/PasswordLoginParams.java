package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sign-in with user id (or phone or email) and password, for one service, with a captcha answer
 * or a verify token when an earlier try asked for one.
 */
public class PasswordLoginParams implements Parcelable {
    public final String userId;
    public final String password;
    public final String serviceId;
    public final String captchaCode;
    public final String captchaIck;
    public final String deviceId;
    public final String verifyToken;
    public final String securityToken;
    public final String ticketToken;
    public final boolean returnStsUrl;

    private PasswordLoginParams(Builder builder) {
        this.userId = builder.userId;
        this.password = builder.password;
        this.serviceId = builder.serviceId;
        this.captchaCode = builder.captchaCode;
        this.captchaIck = builder.captchaIck;
        this.deviceId = builder.deviceId;
        this.verifyToken = builder.verifyToken;
        this.securityToken = builder.securityToken;
        this.ticketToken = builder.ticketToken;
        this.returnStsUrl = builder.returnStsUrl;
    }

    public static class Builder {
        private String userId;
        private String password;
        private String serviceId;
        private String captchaCode;
        private String captchaIck;
        private String deviceId;
        private String verifyToken;
        private String securityToken;
        private String ticketToken;
        private boolean returnStsUrl;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setCaptchaCode(String captchaCode) {
            this.captchaCode = captchaCode;
            return this;
        }

        public Builder setCaptchaIck(String captchaIck) {
            this.captchaIck = captchaIck;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setVerifyToken(String verifyToken) {
            this.verifyToken = verifyToken;
            return this;
        }

        public Builder setSecurityToken(String securityToken) {
            this.securityToken = securityToken;
            return this;
        }

        public Builder setTicketToken(String ticketToken) {
            this.ticketToken = ticketToken;
            return this;
        }

        public Builder setReturnStsUrl(boolean returnStsUrl) {
            this.returnStsUrl = returnStsUrl;
            return this;
        }

        public PasswordLoginParams build() {
            return new PasswordLoginParams(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(password);
        dest.writeString(serviceId);
        dest.writeString(captchaCode);
        dest.writeString(captchaIck);
        dest.writeString(deviceId);
        dest.writeString(verifyToken);
        dest.writeString(securityToken);
        dest.writeString(ticketToken);
        dest.writeInt(returnStsUrl ? 1 : 0);
    }

    public static final Creator<PasswordLoginParams> CREATOR = new Creator<PasswordLoginParams>() {
        @Override
        public PasswordLoginParams createFromParcel(Parcel source) {
            return new Builder().setUserId(source.readString()).setPassword(source.readString())
                    .setServiceId(source.readString()).setCaptchaCode(source.readString())
                    .setCaptchaIck(source.readString()).setDeviceId(source.readString())
                    .setVerifyToken(source.readString()).setSecurityToken(source.readString())
                    .setTicketToken(source.readString()).setReturnStsUrl(source.readInt() != 0).build();
        }

        @Override
        public PasswordLoginParams[] newArray(int size) {
            return new PasswordLoginParams[size];
        }
    };
}
