/*
 * DeviceInfoV2 wraps a DeviceInfo and adds screen state plus Wi-Fi, BLE and Lyra states. Its
 * getters forward identity fields to the wrapped object. Writing goes through
 * ParcelBlockWriter.writeWithLength: a version int, the inline DeviceInfo, then five ints. CREATOR
 * reads a length int, then the version and fields, then jumps to the block's end. Older versions
 * skip the four state ints, and trailing fields from newer writers are passed over by the jump.
 * The public constructor reuses an existing DeviceInfo and leaves every added state at zero.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.ParcelBlockWriter;

import java.util.Objects;

/**
 * Device info extended with screen, Wi-Fi, BLE and Lyra states.
 *
 */
public final class DeviceInfoV2 implements Parcelable {
    // Parcel format version written by this class.
    private static final int mLocalVer = 4;
    /**
     *  First version that parcels the Wi-Fi, BLE and Lyra states.
     *
     */
    private static final int verAddDeviceEvnStates = 4;


    /**
     * DeviceInfo related to device info.
     */
    private DeviceInfo mDeviceInfo;

    /**
     * device screen state.
     */
    private int mScreenState;

    /**
     * Wi-Fi Switch.
     */
    private int mWifiSwitch;

    /**
     * Wi-Fi connect status.
     */
    private int mWifiConnectStatus;

    /**
     * BLE switch.
     */
    private int mBleSwitch;

    /**
     * Lyra switch.
     */
    private int mLyraSwitch;

    private DeviceInfoV2() {mDeviceInfo = new DeviceInfo();}

    /**
     * The version decides how much is read. For example, version 3 reads the DeviceInfo and screen
     * state and then stops, leaving the Wi-Fi, BLE and Lyra values at 0. Version 4 or higher reads
     * all four.
     */
    private DeviceInfoV2(Parcel in, int version) {
        // The DeviceInfo is read inline with no class name, matching the direct writeToParcel call
        // in the writer.
        mDeviceInfo = new DeviceInfo(in);
        mScreenState = in.readInt();
        if (version >= verAddDeviceEvnStates) {
            mWifiSwitch = in.readInt();
            mWifiConnectStatus = in.readInt();
            mBleSwitch = in.readInt();
            mLyraSwitch = in.readInt();
        }
    }

    public DeviceInfoV2 (DeviceInfo in) {
        // A null DeviceInfo is rejected, so every forwarding getter has an object to call.
        Objects.requireNonNull(in);
        mDeviceInfo = in;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBleSwitch() { return mBleSwitch; }

    /**
     * Forwards to DeviceInfo. After unparceling this is 0, since DeviceInfo does not parcel its
     * capability fields.
     */
    public int getCapability() { return mDeviceInfo.getCapability(); }

    public int getCapabilityV2() { return mDeviceInfo.getCapabilityV2(); }

    public int getConnectMediumTypes() { return mDeviceInfo.getConnectMediumTypes(); }

    public String getDeviceId() { return mDeviceInfo.getDeviceId(); }

    public DeviceInfo getDeviceInfo() { return mDeviceInfo; }

    public String getDeviceName() { return mDeviceInfo.getDeviceName(); }

    public int getDeviceType() { return mDeviceInfo.getDeviceType(); }

    public int getDiscoveryMediumTypes() { return mDeviceInfo.getDiscoveryMediumTypes(); }

    public int getGroupId() { return mDeviceInfo.getGroupId(); }

    public boolean getIsCutOff() { return mDeviceInfo.getIsCutOff(); }

    public int getLyraSwitch() { return mLyraSwitch; }

    public long getNoGroupId() { return mDeviceInfo.getNoGroupId(); }

    public int getScreenState() { return mScreenState; }

    public String getUidHash() { return mDeviceInfo.getUidHash(); }

    public int getWifiConnectStatus() { return mWifiConnectStatus; }

    public int getWifiSwitch() { return mWifiSwitch; }

    @Override
    public String toString() {
        // Group ids and medium masks are shown in hex and decimal. For example, a group id of 255
        // prints as 0xff(255).
        return "DeviceInfoV2{" +
                "mDeviceType=" + mDeviceInfo.getDeviceType() +
                ", mDeviceName='" + mDeviceInfo.getDeviceName() + '\'' +
                ", mDeviceId='" + mDeviceInfo.getDeviceId() + '\'' +
                ", mUidHash=" + mDeviceInfo.getUidHash() +
                ", mGroupId=0x" + Integer.toHexString(mDeviceInfo.getGroupId()) + "(" + mDeviceInfo.getGroupId() + ")" +
                ", mNoGroupId=0x" + Long.toHexString(mDeviceInfo.getNoGroupId()) + "(" + mDeviceInfo.getNoGroupId() + ")" +
                ", mDiscMediumTypes=0x" + Integer.toHexString(mDeviceInfo.getDiscoveryMediumTypes()) + "(" + mDeviceInfo.getDiscoveryMediumTypes() + ")" +
                ", mConnMediumTypes=0x" + Integer.toHexString(mDeviceInfo.getConnectMediumTypes()) + "(" + mDeviceInfo.getConnectMediumTypes() + ")" +
                ", mIsCutOff=" + mDeviceInfo.getIsCutOff() +
                ", mCapability=" + mDeviceInfo.getCapability() +
                ", mCapabilityV2=" + mDeviceInfo.getCapabilityV2() +
                ", mScreenState=" + mScreenState +
                ", mWifiSwitch=" + mWifiSwitch +
                ", mWifiConnectStatus=" + mWifiConnectStatus +
                ", mBleSwitch=" + mBleSwitch +
                ", mLyraSwitch=" + mLyraSwitch +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelBlockWriter.writeWithLength(dest, flags, (p, f) -> {
            // The version comes first because CREATOR reads it before any field and passes it to
            // the reading constructor.
            dest.writeInt(mLocalVer);
            mDeviceInfo.writeToParcel(dest, flags);
            dest.writeInt(mScreenState);
            // These four are always written, since the local version of 4 equals the version that
            // introduced them.
            dest.writeInt(mWifiSwitch);
            dest.writeInt(mWifiConnectStatus);
            dest.writeInt(mBleSwitch);
            dest.writeInt(mLyraSwitch);
        });
    }

    public static final Creator<DeviceInfoV2> CREATOR = new Creator<DeviceInfoV2>() {
        @Override
        public DeviceInfoV2 createFromParcel(Parcel in) {
            // The block is length-prefixed so fields of newer versions can be skipped
            int len = in.readInt();
            // The position is taken after the length int, so the length covers the bytes from the
            // version onward.
            int beginPos = in.dataPosition();
            int ver = in.readInt();
            DeviceInfoV2 ret = new DeviceInfoV2(in, ver);
            // Jumps to the block's end whatever was consumed. For example, with beginPos 100 and
            // len 60 the next read starts at 160, even if a version-3 reader stopped earlier.
            in.setDataPosition(beginPos + len);
            return ret;
        }

        @Override
        public DeviceInfoV2[] newArray(int size) {
            return new DeviceInfoV2[size];
        }
    };
}
