/*
 * Parcelable success result that pairs the SNSAuthConfig used for the flow with the credential
 * string the flow produced.
 */
package com.xiaomi.account.sns.lib;

import android.os.Parcel;
import android.os.Parcelable;

public class SNSAuthResult implements Parcelable {
    public static final Parcelable.Creator<SNSAuthResult> CREATOR = new Parcelable.Creator<SNSAuthResult>() {
        @Override
        public SNSAuthResult createFromParcel(Parcel source) {
            return new SNSAuthResult(source);
        }

        @Override
        public SNSAuthResult[] newArray(int size) {
            return new SNSAuthResult[size];
        }
    };
    public final SNSAuthConfig config;
    public final String credential;

    public SNSAuthResult(SNSAuthConfig config, String credential) {
        this.config = config;
        this.credential = credential;
    }

    protected SNSAuthResult(Parcel in) {
        // SNSAuthConfig's class loader is passed so the nested Parcelable can be recreated; the
        // read order matches writeToParcel, config before credential.
        this.config = in.readParcelable(SNSAuthConfig.class.getClassLoader());
        this.credential = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.config, flags);
        dest.writeString(this.credential);
    }
}
