/*
 * Base parcelable for link addresses that holds only the medium type code. Its CREATOR acts as the
 * factory: it reads the code and builds the matching subclass. The subclass's own writeToParcel
 * supplies the payload after that code.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkAddress implements Parcelable {
    /**
     * Public, and assigned directly by the subclass builders and Parcel constructors.
     */
    public int mMediumType;

    public int getMediumType() {
        return mMediumType;
    }

    /**
     * Dispatches by type. Codes 64, 128, 256, 512, 8192, 16384 and 1048576 read an Ip payload, 32
     * reads a P2p payload, 1 a Bt payload and 4096 a WifiAware payload. For example, a parcel
     * holding 32 followed by the six P2p fields yields a P2pLinkAddress. Any other code returns
     * null after consuming only the int, so an array read through this creator can contain null
     * elements.
     */
    public static final Creator<LinkAddress> CREATOR = new Creator<LinkAddress>() {
        @Override
        public LinkAddress createFromParcel(Parcel in) {
            int mediumType = in.readInt();
            switch (mediumType) {
                case 64:
                case 128:
                case 256:
                case 512: {
                    return new IpLinkAddress.Builder()
                            .setMediumType(mediumType)
                            .setIp(new IpLinkAddress.Ip(in))
                            .build();
                }
                case 1: {
                    return new BtLinkAddress.BtLinkAddressBuilder()
                            .setMediumType(mediumType)
                            .setBt(new BtLinkAddress.Bt(in))
                            .build();
                }
                case 8192: {
                    return new IpLinkAddress.Builder()
                            .setMediumType(mediumType)
                            .setIp(new IpLinkAddress.Ip(in))
                            .build();
                }
                case 32: {
                    return new P2pLinkAddress.Builder()
                            .setMediumType(mediumType)
                            .setP2p(new P2pLinkAddress.P2p(in))
                            .build();
                }
                case 16384: {
                    return new IpLinkAddress.Builder()
                            .setMediumType(mediumType)
                            .setIp(new IpLinkAddress.Ip(in))
                            .build();
                }
                case 4096: {
                    return new WifiAwareLinkAddress.Builder()
                            .setMediumType(mediumType)
                            .setWifiAware(new WifiAwareLinkAddress.WifiAware(in))
                            .build();
                }
                case 1048576: {
                    return new IpLinkAddress.Builder()
                            .setMediumType(mediumType)
                            .setIp(new IpLinkAddress.Ip(in))
                            .build();
                }
                default:
                    return null;
            }
        }

        @Override
        public LinkAddress[] newArray(int size) {
            return new LinkAddress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "LinkAddress{" +
                "mMediumType=" + mMediumType +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the type. Subclasses override this to append their payload, which is what
        // createFromParcel reads after the code.
        dest.writeInt(mMediumType);
    }

}
