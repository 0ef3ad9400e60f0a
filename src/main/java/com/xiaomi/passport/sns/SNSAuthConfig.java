/*
 * Holds a platform type plus an app id, app key and redirect URI in immutable fields, and is
 * parcelable so it can be nested in an SNSAuthResult.
 */
package com.xiaomi.passport.sns;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.account.sns.lib.SNSPlatform;

public class SNSAuthConfig implements Parcelable {
    public static final Parcelable.Creator<SNSAuthConfig> CREATOR = new Parcelable.Creator<SNSAuthConfig>() {
        @Override // android.os.Parcelable.Creator
        public SNSAuthConfig createFromParcel(Parcel in) {
            return new SNSAuthConfig(in);
        }

        @Override // android.os.Parcelable.Creator
        public SNSAuthConfig[] newArray(int size) {
            return new SNSAuthConfig[size];
        }
    };
    public final String appId;
    public final String appKey;
    public final String redirectUri;
    public final SNSPlatform snsType;

    @Override
    public int describeContents() {
        return 0;
    }

    public SNSAuthConfig(SNSPlatform snsType, String appId, String appKey, String redirectUri) {
        this.snsType = snsType;
        this.appId = appId;
        this.appKey = appKey;
        this.redirectUri = redirectUri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor: the platform enum as a
        // Serializable, then the three strings, any of which may be null.
        dest.writeSerializable(this.snsType);
        dest.writeString(this.appId);
        dest.writeString(this.appKey);
        dest.writeString(this.redirectUri);
    }

    protected SNSAuthConfig(Parcel in) {
        // Reads in exactly the order writeToParcel wrote; reordering either side shifts every
        // later field.
        this.snsType = (SNSPlatform) in.readSerializable();
        this.appId = in.readString();
        this.appKey = in.readString();
        this.redirectUri = in.readString();
    }
}
