package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;

import account.error.ServerResponseException;

/**
 * The outcome of a sign-in made for another process: result code 0 with the account's info, or the
 * code of what stopped it (captcha, second step, notification, wrong password, ...) with what the
 * caller needs to go on.
 */
public class MiLoginResult implements Parcelable {
    public final String userId;
    public final String serviceId;
    public final int resultCode;
    public final AccountInfo accountInfo;
    public final String captchaUrl;
    public final String captchaType;
    public final MetaLoginData loginData;
    public final String token;
    public final String description;
    public final ServerResponseException.TwoFactorAuthInfo serverException;
    public final boolean passwordError;
    public final boolean stsFailed;
    public final PassThroughErrorInfo passThroughErrorInfo;

    private MiLoginResult(Builder builder) {
        this.userId = builder.userId;
        this.serviceId = builder.serviceId;
        this.resultCode = builder.resultCode;
        this.accountInfo = builder.accountInfo;
        this.captchaUrl = builder.captchaUrl;
        this.captchaType = builder.captchaType;
        this.loginData = builder.loginData;
        this.token = builder.token;
        this.description = builder.description;
        this.serverException = builder.serverException;
        this.passwordError = builder.passwordError;
        this.stsFailed = builder.stsFailed;
        this.passThroughErrorInfo = builder.passThroughErrorInfo;
    }

    public static class Builder {
        private final String userId;
        private final String serviceId;
        private int resultCode;
        private AccountInfo accountInfo;
        private String captchaUrl;
        private String captchaType;
        private MetaLoginData loginData;
        private String token;
        private String description;
        private ServerResponseException.TwoFactorAuthInfo serverException;
        private boolean passwordError;
        private boolean stsFailed;
        private PassThroughErrorInfo passThroughErrorInfo;

        public Builder(String userId, String serviceId) {
            this.userId = userId;
            this.serviceId = serviceId;
        }

        public Builder setResultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder setAccountInfo(AccountInfo accountInfo) {
            this.accountInfo = accountInfo;
            return this;
        }

        public Builder setCaptchaUrl(String captchaUrl) {
            this.captchaUrl = captchaUrl;
            return this;
        }

        public Builder setCaptchaType(String captchaType) {
            this.captchaType = captchaType;
            return this;
        }

        public Builder setLoginData(MetaLoginData loginData) {
            this.loginData = loginData;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setServerException(ServerResponseException.TwoFactorAuthInfo serverException) {
            this.serverException = serverException;
            return this;
        }

        public Builder setPasswordError(boolean passwordError) {
            this.passwordError = passwordError;
            return this;
        }

        public Builder setStsFailed(boolean stsFailed) {
            this.stsFailed = stsFailed;
            return this;
        }

        public Builder setPassThroughErrorInfo(PassThroughErrorInfo passThroughErrorInfo) {
            this.passThroughErrorInfo = passThroughErrorInfo;
            return this;
        }

        public MiLoginResult build() {
            return new MiLoginResult(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(serviceId);
        dest.writeInt(resultCode);
        dest.writeParcelable(accountInfo, flags);
        dest.writeString(captchaUrl);
        dest.writeString(captchaType);
        dest.writeParcelable(loginData, flags);
        dest.writeString(token);
        dest.writeString(description);
        dest.writeSerializable(serverException);
        dest.writeInt(passwordError ? 1 : 0);
        dest.writeInt(stsFailed ? 1 : 0);
        dest.writeInt(passThroughErrorInfo == null ? 0 : 1);
        if (passThroughErrorInfo != null) {
            dest.writeInt(passThroughErrorInfo.getCode());
            dest.writeString(passThroughErrorInfo.getTitle());
            dest.writeString(passThroughErrorInfo.getMessage());
        }
    }

    public static final Creator<MiLoginResult> CREATOR = new Creator<MiLoginResult>() {
        @Override
        public MiLoginResult createFromParcel(Parcel in) {
            Builder builder = new Builder(in.readString(), in.readString())
                    .setResultCode(in.readInt())
                    .setAccountInfo(in.<AccountInfo>readParcelable(AccountInfo.class.getClassLoader()))
                    .setCaptchaUrl(in.readString())
                    .setCaptchaType(in.readString())
                    .setLoginData(in.<MetaLoginData>readParcelable(MetaLoginData.class.getClassLoader()))
                    .setToken(in.readString())
                    .setDescription(in.readString())
                    .setServerException((ServerResponseException.TwoFactorAuthInfo) in.readSerializable())
                    .setPasswordError(in.readInt() != 0)
                    .setStsFailed(in.readInt() != 0);
            if (in.readInt() != 0) {
                builder.setPassThroughErrorInfo(new PassThroughErrorInfo.PassThroughErrorInfoBuilder()
                        .setCode(in.readInt()).setTitle(in.readString()).setMessage(in.readString()).build());
            }
            return builder.build();
        }

        @Override
        public MiLoginResult[] newArray(int size) {
            return new MiLoginResult[size];
        }
    };
}
