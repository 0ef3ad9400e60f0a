package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A SIM's phone number as the activation service certified it: the number (when known), its hash
 * and the activator token that signs in or registers with it without an SMS code.
 */
public class ActivatorPhoneInfo implements Parcelable {
    public final String phone;
    public final String phoneHash;
    public final String activatorToken;
    public final int slotId;
    public final boolean needVerify;
    public final boolean isVerified;

    private ActivatorPhoneInfo(Builder builder) {
        phone = builder.phone;
        phoneHash = builder.phoneHash;
        activatorToken = builder.activatorToken;
        slotId = builder.slotId;
        needVerify = builder.needVerify;
        isVerified = builder.isVerified;
    }

    protected ActivatorPhoneInfo(Parcel in) {
        phone = in.readString();
        phoneHash = in.readString();
        activatorToken = in.readString();
        slotId = in.readInt();
        needVerify = in.readInt() != 0;
        isVerified = in.readInt() != 0;
    }

    /**
     * The number still has to be proved by an SMS code unless the service says it needs no
     * check or has already checked it.
     */
    public boolean needVerifyPhone() {
        return needVerify && !isVerified;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(phoneHash);
        dest.writeString(activatorToken);
        dest.writeInt(slotId);
        dest.writeInt(needVerify ? 1 : 0);
        dest.writeInt(isVerified ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActivatorPhoneInfo> CREATOR = new Creator<ActivatorPhoneInfo>() {
        @Override
        public ActivatorPhoneInfo createFromParcel(Parcel in) {
            return new ActivatorPhoneInfo(in);
        }

        @Override
        public ActivatorPhoneInfo[] newArray(int size) {
            return new ActivatorPhoneInfo[size];
        }
    };

    public static class Builder {
        private String phone;
        private String phoneHash;
        private String activatorToken;
        private int slotId = -1;
        private boolean needVerify;
        private boolean isVerified;

        public Builder phone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder phoneHash(String phoneHash) {
            this.phoneHash = phoneHash;
            return this;
        }

        public Builder activatorToken(String activatorToken) {
            this.activatorToken = activatorToken;
            return this;
        }

        public Builder slotId(int slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder needVerify(boolean needVerify) {
            this.needVerify = needVerify;
            return this;
        }

        public Builder isVerified(boolean isVerified) {
            this.isVerified = isVerified;
            return this;
        }

        public ActivatorPhoneInfo build() {
            return new ActivatorPhoneInfo(this);
        }
    }
}
