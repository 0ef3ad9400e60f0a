/*
 * DeviceInfo is a Parcelable snapshot of a device's type, name, id, uid hash, group ids, discovery
 * and connect medium masks and cut-off flag, exposed through getters. Its parcel form is nine
 * fields in fixed order, read by the Parcel constructor and written by writeToParcel. mCapability
 * and mCapabilityV2 are not in that form, so they hold zero after unparceling and in a default
 * instance. DeviceInfoV2 calls the Parcel constructor and writeToParcel inline, so this field
 * order is also part of that class's format.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Device info without MAC address.
 *
 */
public final class DeviceInfo implements Parcelable {
    /**
     * Device type.
     *
     */
    private int mDeviceType;

    /**
     * Device name.
     *
     */
    private String mDeviceName;

    /**
     * Device ID.
     *
     */
    private String mDeviceId;

    /**
     * Hash of the uid.
     *
     */
    private String mUidHash;

    /**
     * Group ID.
     *
     */
    private int mGroupId;

    /**
     * No-group ID.
     *
     */
    private long mNoGroupId;

    /**
     * Supported discovery medium types.
     *
     */
    private int mDiscMediumTypes;

    /**
     * Supported connect medium types.
     *
     */
    private int mConnMediumTypes;

    /**
     * Cut-off flag.
     *
     */
    private boolean mIsCutOff;

    /**
     * Capability flags.
     */
    private int mCapability;
    /**
     * Capability flags, second set.
     */
    private int mCapabilityV2;


    /**
     * Creates an instance with all fields at Java defaults: 0, null and false.
     */
    public DeviceInfo() {}

    /**
     * Reads inline with no class-name prefix, which lets DeviceInfoV2 embed this form inside its
     * own block.
     */
    public DeviceInfo(Parcel in) {
        mDeviceType = in.readInt();
        mDeviceName = in.readString();
        mDeviceId = in.readString();
        mUidHash = in.readString();
        mGroupId = in.readInt();
        // The no-group id is a long (eight bytes), unlike the int group id read just before it.
        mNoGroupId = in.readLong();
        mDiscMediumTypes = in.readInt();
        mConnMediumTypes = in.readInt();
        // Any nonzero byte reads as cut off.
        mIsCutOff = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Neither capability field is filled by the Parcel constructor, so this returns 0 for
     * unparceled instances.
     */
    public int getCapability() {
        return mCapability;
    }

    public int getCapabilityV2() {
        return mCapabilityV2;
    }

    public int getConnectMediumTypes() {
        return mConnMediumTypes;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public int getDiscoveryMediumTypes() {
        return mDiscMediumTypes;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public boolean getIsCutOff() {
        return mIsCutOff;
    }

    public long getNoGroupId() {
        return mNoGroupId;
    }

    public String getUidHash() {
        return mUidHash;
    }

    @Override
    public String toString() {
        // Medium masks are shown in hex and decimal, for example a mask of 10 prints as 0xa(10).
        // Group ids are not included.
        return "DeviceInfo{" +
                "mDeviceType=" + mDeviceType +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mUidHash=" + mUidHash +
                ", mDiscMediumTypes=0x" + Integer.toHexString(mDiscMediumTypes) + "(" + mDiscMediumTypes + ")" +
                ", mConnMediumTypes=0x" + Integer.toHexString(mConnMediumTypes) + "(" + mConnMediumTypes + ")" +
                ", mIsCutOff=" + mIsCutOff +
                ", mCapability=" + mCapability +
                ", mCapabilityV2=" + mCapabilityV2 +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must equal the reading order in the Parcel constructor. Changing it also
        // breaks DeviceInfoV2 parcels, which embed this sequence.
        dest.writeInt(mDeviceType);
        dest.writeString(mDeviceName);
        dest.writeString(mDeviceId);
        dest.writeString(mUidHash);
        dest.writeInt(mGroupId);
        dest.writeLong(mNoGroupId);
        dest.writeInt(mDiscMediumTypes);
        dest.writeInt(mConnMediumTypes);
        dest.writeByte((byte) (mIsCutOff ? 1:0));
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
