/*
 * Carries the user id, tokens, state and an optional force-bind flag for a social-account bind
 * request. It is built once through the nested Builder and then passed between Android components
 * as a Parcel. The fields are final, so each value is fixed at build time. writeToParcel and the
 * Parcel constructor must keep the same field order for the round trip to work.
 */
package com.xiaomi.passport.sns.snscorelib.internal.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SNSBindParameter implements Parcelable {
    public final String userId;

    public final String accessToken;

    public final String refreshToken;

    public final String state;

    /**
     * Null means the caller made no choice, and the parcel keeps that apart from false by writing
     * a three-value byte.
     */
    public final Boolean forceBind;

    private SNSBindParameter(Builder builder) {
        userId = builder.userId;
        accessToken = builder.accessToken;
        refreshToken = builder.refreshToken;
        state = builder.state;
        forceBind = builder.forceBind;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. The last byte maps 0 to
     * null, 1 to true and any other value, such as 2, to false.
     */
    private SNSBindParameter(Parcel in) {
        userId = in.readString();
        accessToken = in.readString();
        refreshToken = in.readString();
        state = in.readString();
        byte b = in.readByte();
        forceBind = b == 0 ? null : b == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeString(state);
        // 0 = null, 1 = true, 2 = false
        dest.writeByte((byte) (forceBind == null ? 0 : forceBind ? 1 : 2));
    }

    public static final Creator<SNSBindParameter> CREATOR = new Creator<SNSBindParameter>() {
        @Override
        public SNSBindParameter createFromParcel(Parcel in) {
            return new SNSBindParameter(in);
        }

        @Override
        public SNSBindParameter[] newArray(int size) {
            return new SNSBindParameter[size];
        }
    };

    /**
     * Every field starts as null, so a setter that is never called leaves a null field in the
     * built object. Each setter returns this so calls can be chained.
     */
    public static class Builder {

        private String userId;
        private String accessToken;
        private String refreshToken;
        private String state;
        private Boolean forceBind;

        public SNSBindParameter build() {
            return new SNSBindParameter(this);
        }

        public Builder setForceBind(Boolean forceBind) {
            this.forceBind = forceBind;
            return this;
        }

        public Builder setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        public Builder setState(String state) {
            this.state = state;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }
    }
}
