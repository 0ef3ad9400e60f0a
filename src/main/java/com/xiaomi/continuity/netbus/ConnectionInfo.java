/*
 * ConnectionInfo describes a connection: device info, medium, connection id, trust level,
 * comparison number, private bytes and a polymorphic address. The address comes last on the wire
 * and is tagged with its concrete class name. readAddress matches that tag against the three
 * nested ConnectionAddress classes to choose a reading constructor. Each address class writes its
 * own tag. When there is no address, a null string is written, which matches no branch, so the
 * address reads back as null. toString leaves the address out.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

public final class ConnectionInfo implements Parcelable {
    /**
     * Implementations must write their own class name first and then their fields, because
     * readAddress depends on that tag to pick the type.
     */
    public interface ConnectionAddress {
        void writeToParcel(Parcel dest, int flags);
    }

    /**
     * Device info object.
     *
     */
    private DeviceInfo deviceInfo;

    /**
     * Connection medium type.
     *
     */
    private int mediumType;

    /**
     * Connection ID.
     *
     */
    private String connectionId;

    /**
     * Trust connect level.
     *
     */
    private int trustLevel;

    /**
     * Comparison number.
     *
     */
    private String comparisonNumber;

    /**
     * Connection address.
     *
     */
    private ConnectionAddress address;

    /**
     * Private data.
     *
     */
    private byte[] privateData;

    public static final Creator<ConnectionInfo> CREATOR = new Creator<ConnectionInfo>() {
        @Override
        public ConnectionInfo createFromParcel(Parcel in) {
            return new ConnectionInfo(in);
        }

        @Override
        public ConnectionInfo[] newArray(int size) {
            return new ConnectionInfo[size];
        }
    };

    private ConnectionInfo(Parcel in) {
        // Reads the nullable DeviceInfo through its CREATOR, using the class name that
        // writeParcelable stored.
        deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
        mediumType = in.readInt();
        connectionId = in.readString();
        trustLevel = in.readInt();
        comparisonNumber = in.readString();
        privateData = in.createByteArray();

        // The address is read last to mirror writeToParcel, where it follows the private data.
        readAddress(in);
    }

    // The address is prefixed with the class name of its concrete type
    private void readAddress(Parcel in) {
        // A null or unrecognised name matches none of the branches, so address stays null and no
        // further bytes are consumed.
        String className = in.readString();
        if (ConnectionMacAddress.class.getName().equals(className)) {
            address = new ConnectionMacAddress(in);
        } else if (ConnectionIpAddress.class.getName().equals(className)) {
            address = new ConnectionIpAddress(in);
        } else if (ConnectionRemoteAddress.class.getName().equals(className)) {
            address = new ConnectionRemoteAddress(in);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ConnectionInfo{" +
                "mDeviceInfo=" + deviceInfo +
                ", mMediumType=" + mediumType +
                ", mConnectionId='" + connectionId + '\'' +
                ", mTrustLevel=" + trustLevel +
                ", mComparisonNumber=" + comparisonNumber +
                ", mPrivateData=" + Arrays.toString(privateData) +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(deviceInfo, flags);
        dest.writeInt(mediumType);
        dest.writeString(connectionId);
        dest.writeInt(trustLevel);
        dest.writeString(comparisonNumber);
        dest.writeByteArray(privateData);

        if (address != null) {
            // The address writes its own class-name tag followed by its fields.
            address.writeToParcel(dest, flags);
        } else {
            // A null tag makes readAddress match nothing on the reading side.
            dest.writeString(null);
        }
    }

    /**
     * ConnectionMacAddress can be built only from a parcel; its form after the tag is one MAC
     * string.
     */
    public static class ConnectionMacAddress implements ConnectionAddress {
        /**
         * MAC address.
         *
         */
        final String mac;

        public ConnectionMacAddress(Parcel in) {
            mac = in.readString();
        }

        @Override
        public String toString() {
            return "MacAddress{" +
                    "mMac='" + mac + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.getClass().getName());
            dest.writeString(mac);
        }
    }

    public static class ConnectionIpAddress implements ConnectionAddress {
        /**
         * Local IP address.
         *
         */
        final String localIp;

        /**
         * Remote IP address.
         *
         */
        final String remoteIp;

        /**
         * remoteIp is required and localIp may be null. Because the parcel constructor delegates
         * here, a parcel carrying a null remote IP throws NullPointerException while unparceling.
         */
        public ConnectionIpAddress(String localIp, String remoteIp) {
            Objects.requireNonNull(remoteIp);
            this.localIp = localIp;
            this.remoteIp = remoteIp;
        }

        public ConnectionIpAddress(Parcel in) {
            // Java evaluates arguments left to right, so the first string becomes the local IP and
            // the second the remote IP, the same order writeToParcel uses.
            this(in.readString(), in.readString());
        }

        @Override
        public String toString() {
            return "IpAddress{" +
                    "mLocalIP='" + localIp + '\'' +
                    ", mRemoteIP='" + remoteIp + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.getClass().getName());
            dest.writeString(localIp);
            dest.writeString(remoteIp);
        }
    }

    /**
     * ConnectionRemoteAddress holds a single remote address string after the tag and, like the MAC
     * form, is built only from a parcel.
     */
    public static class ConnectionRemoteAddress implements ConnectionAddress {
        /**
         * The remote side address.
         *
         */
        final String remote;

        public ConnectionRemoteAddress(Parcel in) {
            remote = in.readString();
        }

        @Override
        public String toString() {
            return "RemoteAddress{" +
                    "mRemote='" + remote + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.getClass().getName());
            dest.writeString(remote);
        }
    }
}
