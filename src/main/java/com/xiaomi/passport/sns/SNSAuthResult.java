/*
 * Bundles the outcome of one sign-in: the platform config, the session id and a serializable
 * user-info value. It is parceled so it can be carried in the result Bundle.
 */
package com.xiaomi.passport.sns;

import android.os.Parcel;
import android.os.Parcelable;

import snslogin.SNSAuthType;

public class SNSAuthResult implements Parcelable {
    public static final Parcelable.Creator<SNSAuthResult> CREATOR = new Parcelable.Creator<SNSAuthResult>() {
        @Override // android.os.Parcelable.Creator
        public SNSAuthResult createFromParcel(Parcel in) {
            return new SNSAuthResult(in);
        }

        @Override // android.os.Parcelable.Creator
        public SNSAuthResult[] newArray(int size) {
            return new SNSAuthResult[size];
        }
    };
    public final SNSAuthConfig config;
    public final String sessionId;
    public final SNSAuthType userInfo;

    @Override
    public int describeContents() {
        return 0;
    }

    public SNSAuthResult(SNSAuthConfig config, String sessionId, SNSAuthType userInfo) {
        this.config = config;
        this.sessionId = sessionId;
        this.userInfo = userInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // config is written along with its class name so readParcelable can rebuild it, and null
        // values of config, sessionId and userInfo all survive the round trip.
        dest.writeParcelable(this.config, flags);
        dest.writeString(this.sessionId);
        dest.writeSerializable(this.userInfo);
    }

    protected SNSAuthResult(Parcel in) {
        // SNSAuthConfig's own class loader is passed so the class can be found when unparceling;
        // the read order mirrors writeToParcel.
        this.config = (SNSAuthConfig) in.readParcelable(SNSAuthConfig.class.getClassLoader());
        this.sessionId = in.readString();
        this.userInfo = (SNSAuthType) in.readSerializable();
    }
}
