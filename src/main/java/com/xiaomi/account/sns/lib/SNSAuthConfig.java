/*
 * Parcelable bundle of a platform with its client id, client secret and redirect URL;
 * SNSAuthHandler keeps it, and SNSAuthResult carries it back with the credential. The parcel
 * constructor reads fields in exactly the order writeToParcel writes them: platform, clientId,
 * clientSecret, redirectUrl.
 */
package com.xiaomi.account.sns.lib;

import android.os.Parcel;
import android.os.Parcelable;

public class SNSAuthConfig implements Parcelable {
    public static final Parcelable.Creator<SNSAuthConfig> CREATOR = new Parcelable.Creator<SNSAuthConfig>() {
        @Override
        public SNSAuthConfig createFromParcel(Parcel source) {
            return new SNSAuthConfig(source);
        }

        @Override
        public SNSAuthConfig[] newArray(int size) {
            return new SNSAuthConfig[size];
        }
    };
    public final String clientId;
    public final String clientSecret;
    public final SNSPlatform platform;
    public final String redirectUrl;

    public SNSAuthConfig(SNSPlatform platform, String clientId, String clientSecret, String redirectUrl) {
        this.platform = platform;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUrl = redirectUrl;
    }

    protected SNSAuthConfig(Parcel in) {
        // The platform travels as a Serializable enum; a null written on the other side is read
        // back as null.
        this.platform = (SNSPlatform) in.readSerializable();
        this.clientId = in.readString();
        this.clientSecret = in.readString();
        this.redirectUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.platform);
        dest.writeString(this.clientId);
        dest.writeString(this.clientSecret);
        dest.writeString(this.redirectUrl);
    }
}
