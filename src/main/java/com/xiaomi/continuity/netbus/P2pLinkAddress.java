/*
 * Describes a peer-to-peer link address: the medium type code and, for code 32 only, a P2p payload
 * of MAC, SSID, password, channel, IP and port. It follows the same pattern as IpLinkAddress.
 * Instances are built through Builder or read from a Parcel. They are written as the int type
 * followed by the payload, the layout LinkAddress.CREATOR reads for code 32.
 */
package com.xiaomi.continuity.netbus;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class P2pLinkAddress extends LinkAddress {

    private P2p mP2p;

    // constructor
    @SuppressLint("SwitchIntDef")
    public P2pLinkAddress(Parcel in) {
        mMediumType = in.readInt();
        switch (mMediumType) {
            case 32: {
                mP2p = new P2p(in);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Expects the parcel to start at the type code. The code-32 path in LinkAddress.CREATOR
     * differs, having already read that code.
     */
    public static final Creator<P2pLinkAddress> CREATOR = new Creator<P2pLinkAddress>() {
        @Override
        public P2pLinkAddress createFromParcel(Parcel in) {
            return new P2pLinkAddress(in);
        }

        @Override
        public P2pLinkAddress[] newArray(int size) {
            return new P2pLinkAddress[size];
        }
    };

    public P2p getP2p() {
        return mP2p;
    }

    @Override
    public String toString() {
        return "P2pLinkAddress{" +
                "mMediumType=" + mMediumType +
                ", mP2p=" + mP2p +
                '}';
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only code 32 appends the payload, matching the Parcel constructor. For that code mP2p is
        // dereferenced, so it has to be set before writing.
        dest.writeInt(mMediumType);
        switch (mMediumType) {
            case 32: {
                mP2p.writeToParcel(dest, flags);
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

    /**
     * Immutable value: all six fields are final and set once in a constructor.
     */
    public static class P2p implements Parcelable {
        private final String mMac;
        private final String mSsid;
        private final String mPwd;
        private final int mChannel;
        private final String mIp;
        private final int mPort;

        public P2p(String mac, String ssid, String psw, int channel, String ip, int port) {
            this.mMac = mac;
            this.mSsid = ssid;
            this.mPwd = psw;
            this.mChannel = channel;
            this.mIp = ip;
            this.mPort = port;
        }

        /**
         * constructor
         *
         * @param in parcel
         */
        public P2p(Parcel in) {
            // The read order must match writeToParcel exactly: string, string, string, int,
            // string, int. Parcel stores no names, so a mismatch shifts every later value.
            mMac = in.readString();
            mSsid = in.readString();
            mPwd = in.readString();
            mChannel = in.readInt();
            mIp = in.readString();
            mPort = in.readInt();
        }

        public static final Creator<P2p> CREATOR = new Creator<P2p>() {
            @Override
            public P2p createFromParcel(Parcel in) {
                return new P2p(in);
            }

            @Override
            public P2p[] newArray(int size) {
                return new P2p[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public int getChannel() {
            return mChannel;
        }

        public String getIp() {
            return mIp;
        }

        public String getMac() {
            return mMac;
        }

        public int getPort() {
            return mPort;
        }

        public String getPwd() {
            return mPwd;
        }

        public String getSsid() {
            return mSsid;
        }

        @Override
        public String toString() {
            return "P2p{" +
                    "mMac='" + mMac + '\'' +
                    ", mSsid='" + mSsid + '\'' +
                    ", mPsw='" + mPwd + '\'' +
                    ", mChannel=" + mChannel +
                    ", mIp='" + mIp + '\'' +
                    ", mPort=" + mPort +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mMac);
            dest.writeString(mSsid);
            dest.writeString(mPwd);
            dest.writeInt(mChannel);
            dest.writeString(mIp);
            dest.writeInt(mPort);
        }
    }

    /**
     * Private, so instances come only from Builder or from a Parcel.
     */
    private P2pLinkAddress() {
    }

    public static class Builder {

        /**
         * build hands back this one instance, so setters called after build modify the object
         * already returned.
         */
        private final P2pLinkAddress linkAddress = new P2pLinkAddress();

        public Builder setMediumType(int mMediumType) {
            linkAddress.mMediumType = mMediumType;
            return this;
        }

        public Builder setP2p(P2p p2p) {
            // A null P2p is rejected here with NullPointerException instead of failing later in
            // writeToParcel.
            linkAddress.mP2p = Objects.requireNonNull(p2p);
            return this;
        }

        public P2pLinkAddress build() {
            return linkAddress;
        }
    }

}
