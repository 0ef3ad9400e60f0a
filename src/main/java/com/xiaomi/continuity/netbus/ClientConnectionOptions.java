/*
 * ClientConnectionOptions carries the settings for a client connection: medium type, timeout,
 * confirmation flag, trust level, link address and opaque private bytes. The fields are set only
 * by the private parcel constructor, so instances arrive by unparceling through CREATOR.
 * writeToParcel emits the six fields in exactly the order the constructor reads them, so
 * reordering either side breaks the other.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ClientConnectionOptions implements Parcelable {
    /**
     * The medium types.
     *
     */
    private int mediumType;

    /**
     * Connection timeout.
     * <p>
     * The default value is 0.
     *
     */
    private long connectionTimeout = 0;

    /**
     * Whether confirmation is needed.
     *
     */
    private boolean confirm;

    /**
     * Trust connect level.
     *
     */
    private int trustLevel;

    /**
     * Link address.
     *
     */
    private LinkAddress linkAddress;

    /**
     * Private data.
     *
     */
    private byte[] privateData;

    public static final Creator<ClientConnectionOptions> CREATOR = new Creator<ClientConnectionOptions>() {
        @Override
        public ClientConnectionOptions createFromParcel(Parcel in) {
            return new ClientConnectionOptions(in);
        }

        @Override
        public ClientConnectionOptions[] newArray(int size) {
            return new ClientConnectionOptions[size];
        }
    };

    private ClientConnectionOptions(Parcel in) {
        mediumType = in.readInt();
        connectionTimeout = in.readLong();
        // Booleans travel as one byte: writeToParcel stores 1 or 0, and any nonzero byte reads
        // back as true.
        confirm = in.readByte() != 0;
        trustLevel = in.readInt();
        // readParcelable reads the class name that writeParcelable stored, so a subclass such as
        // BtLinkAddress is rebuilt by its own CREATOR.
        linkAddress = in.readParcelable(LinkAddress.class.getClassLoader());
        // A null array written by writeByteArray comes back as null, so an absent payload survives
        // the round trip.
        privateData = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ClientConnectionOptions{" +
                "mMediumType=" + mediumType +
                ", mConnectionTimeout=" + connectionTimeout +
                ", mConfirm=" + confirm +
                ", mTrustLevel=" + trustLevel +
                ", mLinkAddress=" + linkAddress +
                ", mPrivateData=" + Arrays.toString(privateData) +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediumType);
        dest.writeLong(connectionTimeout);
        dest.writeByte((byte) (confirm ? 1 : 0));
        dest.writeInt(trustLevel);
        // Passes flags 0 to the address rather than the flags received by this method.
        dest.writeParcelable(linkAddress, 0);
        dest.writeByteArray(privateData);
    }
}
