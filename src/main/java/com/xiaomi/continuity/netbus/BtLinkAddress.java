package com.xiaomi.continuity.netbus;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * BtLinkAddress is the Bluetooth form of LinkAddress. On the wire it is the medium type int,
 * followed by a Bt payload (a single MAC string) only when the type is 1. The reading constructor
 * and writeToParcel test the same condition, so a reader consumes exactly what the writer
 * produced. Instances come from a Parcel or from BtLinkAddressBuilder, which fills one private
 * empty instance in place.
 */
public class BtLinkAddress extends LinkAddress {
    /**
     * Stays null unless set through the builder or read from a parcel whose medium type is 1.
     */
    private Bt mBt;

    private BtLinkAddress() {
    }

    /**
     * Reads from the current parcel position: first the medium type, then the Bt fields only for
     * type 1. For example, type 2 consumes just four bytes.
     */
    @SuppressLint("SwitchIntDef")
    public BtLinkAddress(Parcel in) {
        mMediumType = in.readInt();
        // Only medium type 1 carries a Bt payload
        if (mMediumType == 1) {
            mBt = new Bt(in);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "BtLinkAddress{" +
                "mMediumType=" + mMediumType +
                ", mBt=" + mBt +
                '}';
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMediumType);
        // A caller that sets medium type 1 must also supply a Bt, since mBt is dereferenced here
        // without a check.
        if (mMediumType == 1) {
            mBt.writeToParcel(dest, flags);
        }
    }

    public Bt getBt() {
        return mBt;
    }

    /**
     * Package-level setter that lets the nested builder assign the private field.
     */
    static void setBt(BtLinkAddress link, Bt bt) {
        link.mBt = bt;
    }

    public static class BtLinkAddressBuilder {
        private final BtLinkAddress address;

        public BtLinkAddressBuilder() {
            address = new BtLinkAddress();
        }

        /**
         * Returns the same instance on every call, so setter calls made after build still change
         * an address already handed out.
         */
        public BtLinkAddress build() {
            return address;
        }

        public BtLinkAddressBuilder setBt(Bt bt) {
            // A null Bt is rejected with NullPointerException before assignment.
            BtLinkAddress.setBt(address, Objects.requireNonNull(bt));
            return this;
        }

        public BtLinkAddressBuilder setMediumType(int type) {
            // Writes LinkAddress's medium type field directly on the instance being built.
            address.mMediumType = type;
            return this;
        }
    }


    /**
     * Bt is the Bluetooth payload; its parcel form is one string, the MAC.
     */
    public static class Bt implements Parcelable {
        private final String mMac;

        public Bt(String mac) {
            this.mMac = mac;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Bt(Parcel in) {
            mMac = in.readString();
        }

        @Override
        public String toString() {
            return "Bt{" +
                    "mMac='" + mMac + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mMac);
        }

        public static final Creator<Bt> CREATOR = new Creator<Bt>() {
            @Override
            public Bt createFromParcel(Parcel in) {
                return new Bt(in);
            }

            @Override
            public Bt[] newArray(int size) {
                return new Bt[size];
            }
        };

        public String getMac() {
            return mMac;
        }
    }

    public static final Creator<BtLinkAddress> CREATOR = new Creator<BtLinkAddress>() {
        @Override
        public BtLinkAddress createFromParcel(Parcel in) {
            return new BtLinkAddress(in);
        }

        @Override
        public BtLinkAddress[] newArray(int size) {
            return new BtLinkAddress[size];
        }
    };
}
