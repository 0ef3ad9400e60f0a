/*
 * Parcelable link address that uses the mMediumType field it inherits from LinkAddress and carries
 * WifiAware details only when that type is 4096. writeToParcel writes the medium type, then, for
 * 4096 only, the nested connToken, peerId, ip and port. The Parcel constructor reads them back in
 * the same order. The Builder fills in one instance for local construction.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class WifiAwareLinkAddress extends LinkAddress {
    /**
     * Used by Parcel to rebuild instances through the parcel constructor.
     */
    public static final Creator<WifiAwareLinkAddress> CREATOR = new Creator<WifiAwareLinkAddress>() {
        public WifiAwareLinkAddress createFromParcel(Parcel parcel) {
            return new WifiAwareLinkAddress(parcel);
        }

        public WifiAwareLinkAddress[] newArray(int size) {
            return new WifiAwareLinkAddress[size];
        }
    };
    private WifiAware wifiAware;

    public static class WifiAware implements Parcelable {
        public static final Creator<WifiAware> CREATOR = new Creator<WifiAware>() {
            public WifiAware createFromParcel(Parcel parcel) {
                return new WifiAware(parcel);
            }

            public WifiAware[] newArray(int size) {
                return new WifiAware[size];
            }
        };
        /**
         * These four fields are parcelled in declaration-independent order: connToken, peerId, ip,
         * port.
         */
        private final String connToken;
        private final String ip;
        private final int peerId;
        private final int port;

        /**
         * Reads in exactly the order writeToParcel writes; changing one side alone misaligns every
         * later value in the parcel.
         */
        public WifiAware(Parcel parcel) {
            this.connToken = parcel.readString();
            this.peerId = parcel.readInt();
            this.ip = parcel.readString();
            this.port = parcel.readInt();
        }

        public int describeContents() {
            return 0;
        }

        public String toString() {
            return "WifiAware{mConnToken='" + this.connToken + '\'' + ", mPeerId=" + this.peerId + ", mIp='" + this.ip + '\'' + ", mPort=" + this.port + '}';
        }

        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.connToken);
            parcel.writeInt(this.peerId);
            parcel.writeString(this.ip);
            parcel.writeInt(this.port);
        }
    }

    /**
     * Used only by Builder; wifiAware stays null until it is set.
     */
    private WifiAwareLinkAddress() {
    }

    /**
     * Static package-visible setter through which Builder assigns the private field.
     */
    static void setWifiAware(WifiAwareLinkAddress wifiAwareLinkAddress, WifiAware aware) {
        wifiAwareLinkAddress.wifiAware = aware;
    }

    /**
     * For any medium type other than 4096, nothing more is read and wifiAware stays null.
     */
    public WifiAwareLinkAddress(Parcel parcel) {
        this.mMediumType = parcel.readInt();
        if (this.mMediumType == 4096) {
            this.wifiAware = new WifiAware(parcel);
        }
    }

    public int describeContents() {
        return 0;
    }

    public static class Builder {
        /**
         * Every setter mutates this one instance and build returns it directly, so calling a
         * setter after build also changes the address already built.
         */
        private final WifiAwareLinkAddress address = new WifiAwareLinkAddress();

        /**
         * With type 4096, setWifiAware must also be called before parcelling, because
         * writeToParcel then writes wifiAware's fields. With any other type, a set WifiAware is
         * not written and is lost on a round trip.
         */
        public Builder setMediumType(int i) {
            this.address.mMediumType = i;
            return this;
        }

        public Builder setWifiAware(WifiAware wifiAware) {
            Objects.requireNonNull(wifiAware);
            WifiAwareLinkAddress.setWifiAware(this.address, wifiAware);
            return this;
        }

        public WifiAwareLinkAddress build() {
            return this.address;
        }
    }

    public String toString() {
        return "WifiAwareLinkAddress{mMediumType=" + this.mMediumType + ", mWifiAware=" + this.wifiAware + '}';
    }

    /**
     * The payload after the medium type depends on that type, and it must match what the Parcel
     * constructor expects to read.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.mMediumType);
        if (this.mMediumType == 4096) {
            this.wifiAware.writeToParcel(parcel, i);
        }
    }
}
