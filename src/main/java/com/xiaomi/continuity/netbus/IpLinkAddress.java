/*
 * Describes an IP-based link address made of a medium type code and, for the codes 64, 128, 256,
 * 512, 8192, 16384 and 1048576, an Ip payload holding a host string and a port. Instances come
 * from Builder or from a Parcel. writeToParcel emits the int type and then the Ip fields, but only
 * for those codes, which is the layout LinkAddress.CREATOR reads back.
 */
package com.xiaomi.continuity.netbus;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class IpLinkAddress extends LinkAddress {

    private Ip mIp;

    // constructor
    @SuppressLint("SwitchIntDef")
    public IpLinkAddress(Parcel in) {
        mMediumType = in.readInt();
        switch (mMediumType) {
            case 64:
            case 128:
            case 256:
            case 512:
            case 8192:
            case 16384:
            case 1048576: {
                mIp = new Ip(in);
                break;
            }
            default:
                break;
        }
    }

    /**
     * This creator expects the parcel to start at the type code. LinkAddress.CREATOR differs: it
     * has already read the code before it builds through Builder.
     */
    public static final Creator<IpLinkAddress> CREATOR = new Creator<IpLinkAddress>() {
        @Override
        public IpLinkAddress createFromParcel(Parcel in) {
            return new IpLinkAddress(in);
        }

        @Override
        public IpLinkAddress[] newArray(int size) {
            return new IpLinkAddress[size];
        }
    };

    public Ip getIp() {
        return mIp;
    }

    @Override
    public String toString() {
        return "IpLinkAddress{" +
                "mMediumType=" + mMediumType +
                ", mIp=" + mIp +
                '}';
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type goes first and the switch lists the same codes as the Parcel constructor, so a
        // written object reads back with the same layout. mIp is dereferenced for these codes, so
        // it has to be set before writing.
        dest.writeInt(mMediumType);
        switch (mMediumType) {
            case 64:
            case 128:
            case 256:
            case 512:
            case 8192:
            case 16384:
            case 1048576: {
                mIp.writeToParcel(dest, flags);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class Ip implements Parcelable {

        private final String mIp;
        private final int mPort;

        public Ip(String ip, int port) {
            this.mIp = ip;
            this.mPort = port;
        }

        /**
         * Reads the string and then the int, the order writeToParcel writes them. Parcel stores no
         * names, so swapping either side misaligns every later value.
         */
        public Ip(Parcel in) {
            mIp = in.readString();
            mPort = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mIp);
            dest.writeInt(mPort);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Ip> CREATOR = new Parcelable.Creator<Ip>() {
            @Override
            public Ip createFromParcel(Parcel source) {
                return new Ip(source);
            }

            @Override
            public Ip[] newArray(int size) {
                return new Ip[size];
            }
        };

        public String getIp() {
            return mIp;
        }

        public int getPort() {
            return mPort;
        }

        @Override
        public String toString() {
            return "Ip{" +
                    "mIp='" + mIp + '\'' +
                    ", mPort=" + mPort +
                    '}';
        }
    }

    /**
     * Private, so instances come only from Builder or from a Parcel.
     */
    private IpLinkAddress() {
    }

    public static class Builder {

        /**
         * build returns this one instance, so setter calls made after build change the object
         * already handed out.
         */
        private final IpLinkAddress mLinkAddress = new IpLinkAddress();

        public Builder setMediumType(int mediumType) {
            mLinkAddress.mMediumType = mediumType;
            return this;
        }

        public Builder setIp(Ip ip) {
            // A null Ip is rejected here with NullPointerException rather than failing later
            // inside writeToParcel.
            mLinkAddress.mIp = Objects.requireNonNull(ip);
            return this;
        }

        public IpLinkAddress build() {
            return mLinkAddress;
        }
    }

}
