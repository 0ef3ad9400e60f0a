package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The second step of a sign-in that the server asked to verify: the token of the first step, the
 * code the user received, and whether to trust this device from now on.
 */
public class Step2LoginParams implements Parcelable {
    public final String userId;
    public final String serviceId;
    public final String step1Token;
    public final String step2code;
    public final boolean trust;
    public final String countryIso;
    public final MetaLoginData metaLoginData;

    private Step2LoginParams(Builder builder) {
        this.userId = builder.userId;
        this.serviceId = builder.serviceId;
        this.step1Token = builder.step1Token;
        this.step2code = builder.step2code;
        this.trust = builder.trust;
        this.countryIso = builder.countryIso;
        this.metaLoginData = builder.metaLoginData;
    }

    public static class Builder {
        private String userId;
        private String serviceId;
        private String step1Token;
        private String step2code;
        private boolean trust;
        private String countryIso;
        private MetaLoginData metaLoginData;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setStep1Token(String step1Token) {
            this.step1Token = step1Token;
            return this;
        }

        public Builder setStep2Code(String step2code) {
            this.step2code = step2code;
            return this;
        }

        public Builder setTrust(boolean trust) {
            this.trust = trust;
            return this;
        }

        public Builder setCountryIso(String countryIso) {
            this.countryIso = countryIso;
            return this;
        }

        public Builder setMetaLoginData(MetaLoginData metaLoginData) {
            this.metaLoginData = metaLoginData;
            return this;
        }

        public Step2LoginParams build() {
            return new Step2LoginParams(this);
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
        dest.writeString(step1Token);
        dest.writeString(step2code);
        dest.writeInt(trust ? 1 : 0);
        dest.writeString(countryIso);
        dest.writeParcelable(metaLoginData, flags);
    }

    public static final Creator<Step2LoginParams> CREATOR = new Creator<Step2LoginParams>() {
        @Override
        public Step2LoginParams createFromParcel(Parcel source) {
            return new Builder().setUserId(source.readString()).setServiceId(source.readString())
                    .setStep1Token(source.readString()).setStep2Code(source.readString())
                    .setTrust(source.readInt() != 0).setCountryIso(source.readString())
                    .setMetaLoginData(source.<MetaLoginData>readParcelable(MetaLoginData.class.getClassLoader())).build();
        }

        @Override
        public Step2LoginParams[] newArray(int size) {
            return new Step2LoginParams[size];
        }
    };
}
