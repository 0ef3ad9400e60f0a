package com.xiaomi.passport.servicetoken;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of asking for one service's token: the token with its security and cookies on success,
 * else an error code, a message and, where the user must act, the intent to start.
 */
public class ServiceTokenResult implements Parcelable {

    public enum ErrorCode {
        ERROR_NONE,
        ERROR_UNKNOWN,
        ERROR_NO_ACCOUNT,
        ERROR_USER_INTERACTION_NEEDED,
        ERROR_IOERROR,
        ERROR_CANCELLED,
        ERROR_AUTHENTICATOR_ERROR,
        ERROR_TIME_OUT,
        ERROR_REMOTE_EXCEPTION,
        ERROR_APP_PERMISSION_FORBIDDEN
    }

    public final String sid;
    public final String serviceToken;
    public final String security;
    public final ErrorCode errorCode;
    public final String errorMessage;
    public final Intent intent;
    public final String slh;
    public final String ph;
    public final String cUserId;
    public final String userId;
    public final boolean peeked;

    private ServiceTokenResult(Builder b) {
        sid = b.sid;
        serviceToken = b.serviceToken;
        security = b.security;
        errorCode = b.errorCode;
        errorMessage = b.errorMessage;
        intent = b.intent;
        slh = b.slh;
        ph = b.ph;
        cUserId = b.cUserId;
        userId = b.userId;
        peeked = b.peeked;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    @Override
    public String toString() {
        return "ServiceTokenResult{sid=" + sid + ", errorCode=" + errorCode + ", errorMessage=" + errorMessage
                + ", peeked=" + peeked + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sid);
        dest.writeString(serviceToken);
        dest.writeString(security);
        dest.writeInt(errorCode == null ? -1 : errorCode.ordinal());
        dest.writeString(errorMessage);
        dest.writeParcelable(intent, flags);
        dest.writeString(slh);
        dest.writeString(ph);
        dest.writeString(cUserId);
        dest.writeString(userId);
        dest.writeInt(peeked ? 1 : 0);
    }

    public static final Creator<ServiceTokenResult> CREATOR = new Creator<ServiceTokenResult>() {
        @Override
        public ServiceTokenResult createFromParcel(Parcel in) {
            Builder b = new Builder(in.readString()).serviceToken(in.readString()).security(in.readString());
            int code = in.readInt();
            return b.errorCode(code < 0 ? null : ErrorCode.values()[code]).errorMessage(in.readString())
                    .intent(in.readParcelable(Intent.class.getClassLoader())).slh(in.readString())
                    .ph(in.readString()).cUserId(in.readString()).userId(in.readString())
                    .peeked(in.readInt() != 0).build();
        }

        @Override
        public ServiceTokenResult[] newArray(int size) {
            return new ServiceTokenResult[size];
        }
    };

    public static class Builder {
        private final String sid;
        private String serviceToken;
        private String security;
        private ErrorCode errorCode = ErrorCode.ERROR_NONE;
        private String errorMessage;
        private Intent intent;
        private String slh;
        private String ph;
        private String cUserId;
        private String userId;
        private boolean peeked;

        public Builder(String sid) {
            this.sid = sid;
        }

        public Builder serviceToken(String serviceToken) {
            this.serviceToken = serviceToken;
            return this;
        }

        public Builder security(String security) {
            this.security = security;
            return this;
        }

        public Builder errorCode(ErrorCode errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder errorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder intent(Intent intent) {
            this.intent = intent;
            return this;
        }

        public Builder slh(String slh) {
            this.slh = slh;
            return this;
        }

        public Builder ph(String ph) {
            this.ph = ph;
            return this;
        }

        public Builder cUserId(String cUserId) {
            this.cUserId = cUserId;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder peeked(boolean peeked) {
            this.peeked = peeked;
            return this;
        }

        public ServiceTokenResult build() {
            return new ServiceTokenResult(this);
        }
    }
}
