package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a sign-in gives back for one account: the user ids, the long-lived passToken and, when a service
 * was asked for, that service's token and security. Built by the login calls, stored by AccountManagerHelper.
 */
public class AccountInfo implements Parcelable {
    public final String userId;
    public final String encryptedUserId;
    public final String passToken;
    public final String serviceId;
    public final String serviceToken;
    public final String security;
    public final String pSecurity;
    public final String authToken;
    public final String tokenSecret;
    public final String autoLoginUrl;
    public final boolean hasPwd;
    public final String phoneMask;
    /** After a registration: where to ask whether the new account has reached every server. */
    public final String userSyncedUrl;
    /** Whether other apps' pages must be asked for before the sign-in completes. */
    public final boolean checkCloudLoginPrePage;

    private AccountInfo(Builder b) {
        userId = b.userId;
        encryptedUserId = b.encryptedUserId;
        passToken = b.passToken;
        serviceId = b.serviceId;
        serviceToken = b.serviceToken;
        security = b.security;
        pSecurity = b.pSecurity;
        authToken = b.authToken != null || b.serviceToken == null ? b.authToken
                : ExtendedAuthToken.build(b.serviceToken, b.security).toPlain();
        tokenSecret = b.tokenSecret;
        autoLoginUrl = b.autoLoginUrl;
        hasPwd = b.hasPwd;
        phoneMask = b.phoneMask;
        userSyncedUrl = b.userSyncedUrl;
        checkCloudLoginPrePage = b.checkCloudLoginPrePage;
    }

    public String getUserId() {
        return userId;
    }

    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    public String getPassToken() {
        return passToken;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public String getSecurity() {
        return security;
    }

    public String getPSecurity() {
        return pSecurity;
    }

    /** The token AccountManager keeps for the service: "serviceToken,security" unless one was given. */
    public String getAuthToken() {
        return authToken;
    }

    public String getAutoLoginUrl() {
        return autoLoginUrl;
    }

    public boolean getHasPwd() {
        return hasPwd;
    }

    @Override
    public String toString() {
        return "AccountInfo{userId=" + userId + ", serviceId=" + serviceId + ", hasPwd=" + hasPwd + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(encryptedUserId);
        dest.writeString(passToken);
        dest.writeString(serviceId);
        dest.writeString(serviceToken);
        dest.writeString(security);
        dest.writeString(pSecurity);
        dest.writeString(authToken);
        dest.writeString(tokenSecret);
        dest.writeString(autoLoginUrl);
        dest.writeInt(hasPwd ? 1 : 0);
        dest.writeString(phoneMask);
        dest.writeString(userSyncedUrl);
        dest.writeInt(checkCloudLoginPrePage ? 1 : 0);
    }

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new Builder().userId(in.readString()).encryptedUserId(in.readString())
                    .passToken(in.readString()).serviceId(in.readString()).serviceToken(in.readString())
                    .security(in.readString()).pSecurity(in.readString()).authToken(in.readString())
                    .tokenSecret(in.readString()).autoLoginUrl(in.readString()).hasPwd(in.readInt() != 0)
                    .phoneMask(in.readString()).userSyncedUrl(in.readString())
                    .checkCloudLoginPrePage(in.readInt() != 0)
                    .build();
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    public static class Builder {
        private String userId;
        private String encryptedUserId;
        private String passToken;
        private String serviceId;
        private String serviceToken;
        private String security;
        private String pSecurity;
        private String authToken;
        private String tokenSecret;
        private String autoLoginUrl;
        private boolean hasPwd;
        private String phoneMask;
        private String userSyncedUrl;
        private boolean checkCloudLoginPrePage;

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder encryptedUserId(String encryptedUserId) {
            this.encryptedUserId = encryptedUserId;
            return this;
        }

        public Builder passToken(String passToken) {
            this.passToken = passToken;
            return this;
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder serviceToken(String serviceToken) {
            this.serviceToken = serviceToken;
            return this;
        }

        public Builder security(String security) {
            this.security = security;
            return this;
        }

        public Builder pSecurity(String pSecurity) {
            this.pSecurity = pSecurity;
            return this;
        }

        public Builder authToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public Builder tokenSecret(String tokenSecret) {
            this.tokenSecret = tokenSecret;
            return this;
        }

        public Builder autoLoginUrl(String autoLoginUrl) {
            this.autoLoginUrl = autoLoginUrl;
            return this;
        }

        public Builder hasPwd(boolean hasPwd) {
            this.hasPwd = hasPwd;
            return this;
        }

        public Builder phoneMask(String phoneMask) {
            this.phoneMask = phoneMask;
            return this;
        }

        public Builder userSyncedUrl(String userSyncedUrl) {
            this.userSyncedUrl = userSyncedUrl;
            return this;
        }

        public Builder checkCloudLoginPrePage(boolean check) {
            this.checkCloudLoginPrePage = check;
            return this;
        }

        public AccountInfo build() {
            return new AccountInfo(this);
        }
    }
}
