package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A registration with a phone number: the SMS code (ticket) the phone received, the password to
 * set, and the service to sign in to.
 */
public class PhoneTokenRegisterParams implements Parcelable {
    public final String phone;
    public final String ticket;
    public final String password;
    public final String serviceId;
    public final String region;
    public final ActivatorPhoneInfo activatorPhoneInfo;

    private PhoneTokenRegisterParams(Builder builder) {
        this.phone = builder.phone;
        this.ticket = builder.ticket;
        this.password = builder.password;
        this.serviceId = builder.serviceId;
        this.region = builder.region;
        this.activatorPhoneInfo = builder.activatorPhoneInfo;
    }

    public static Builder copyFrom(PhoneTokenRegisterParams params) {
        return new Builder().phoneTicketToken(params.phone, params.ticket).password(params.password)
                .serviceId(params.serviceId).region(params.region).activatorPhoneInfo(params.activatorPhoneInfo);
    }

    public static class Builder {
        private String phone;
        private String ticket;
        private String password;
        private String serviceId;
        private String region;
        private ActivatorPhoneInfo activatorPhoneInfo;

        public Builder phoneTicketToken(String phone, String ticket) {
            this.phone = phone;
            this.ticket = ticket;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder setPassword(String password) {
            return password(password);
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            return serviceId(serviceId);
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public Builder activatorPhoneInfo(ActivatorPhoneInfo activatorPhoneInfo) {
            this.activatorPhoneInfo = activatorPhoneInfo;
            return this;
        }

        public PhoneTokenRegisterParams build() {
            return new PhoneTokenRegisterParams(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(ticket);
        dest.writeString(password);
        dest.writeString(serviceId);
        dest.writeString(region);
        dest.writeParcelable(activatorPhoneInfo, flags);
    }

    public static final Creator<PhoneTokenRegisterParams> CREATOR = new Creator<PhoneTokenRegisterParams>() {
        @Override
        public PhoneTokenRegisterParams createFromParcel(Parcel in) {
            String phone = in.readString();
            return new Builder().phoneTicketToken(phone, in.readString()).password(in.readString())
                    .serviceId(in.readString()).region(in.readString())
                    .activatorPhoneInfo(in.readParcelable(ActivatorPhoneInfo.class.getClassLoader())).build();
        }

        @Override
        public PhoneTokenRegisterParams[] newArray(int size) {
            return new PhoneTokenRegisterParams[size];
        }
    };
}
