/*
 * Value object describing one trusted peer device. Its five fields cross Binder in a fixed order
 * and all take part in equality, and the integer constants name the codes those fields hold.
 */
package com.xiaomi.continuity.networking;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class TrustedDeviceInfo implements Parcelable {
    private String mDeviceId;
    private int mDeviceType;
    private String mDeviceName;
    private int mMediumTypes;
    private int mTrustedTypes;

    /**
     * Several codes share a value: CORE and NONE are both 0, and MIWEAR equals PHONE at 1. A
     * stored type alone cannot tell these apart.
     */
    public static final int DEVICE_TYPE_CORE = 0;
    public static final int DEVICE_TYPE_NONE = 0;
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_PAD = 2;
    public static final int DEVICE_TYPE_TV = 3;
    public static final int DEVICE_TYPE_PC = 4;
    public static final int DEVICE_TYPE_SOUND = 5;
    public static final int DEVICE_TYPE_VELA_WEAR = 6;
    public static final int DEVICE_TYPE_VELA_SOUND = 7;
    public static final int DEVICE_TYPE_MI_AUTOMOTIVE = 8;
    public static final int DEVICE_TYPE_ROUTER = 9;
    public static final int DEVICE_TYPE_CAMERA = 10;
    public static final int DEVICE_TYPE_IPHONE = 11;
    public static final int DEVICE_TYPE_IPAD = 12;
    public static final int DEVICE_TYPE_IMAC = 13;
    public static final int DEVICE_TYPE_MACBOOK = 14;
    public static final int DEVICE_TYPE_MAC_STUDIO = 15;
    public static final int DEVICE_TYPE_MAC_MINI = 16;
    public static final int DEVICE_TYPE_MAC_PRO = 17;
    public static final int DEVICE_TYPE_GLASSES = 18;
    public static final int DEVICE_TYPE_WATCH = 19;
    public static final int DEVICE_TYPE_MIWEAR = 1;
    /**
     * These set bit 0x1000000 with low parts 1 to 4, which keeps them clear of the plain codes 0
     * to 19.
     */
    public static final int DEVICE_TYPE_MIWEAR_BLE_BAND = 0x1000001;
    public static final int DEVICE_TYPE_MIWEAR_BLE_WATCH = 0x1000002;
    public static final int DEVICE_TYPE_MIWEAR_DUAL_BAND = 0x1000003;
    public static final int DEVICE_TYPE_MIWEAR_DUAL_WATCH = 0x1000004;

    /**
     * Each medium value is a distinct single bit, so several combine with OR; for example, BLE and
     * WLAN together give 0x82.
     */
    public static final int MEDIUM_TYPES_BLE = 0x2;
    public static final int MEDIUM_TYPES_P2P = 0x20;
    public static final int MEDIUM_TYPES_WLAN = 0x80;
    public static final int MEDIUM_TYPES_RESTRICTED_WLAN = 0x10000;
    public static final int MEDIUM_TYPES_REMOTE = 0x40000;

    /**
     * These are also distinct bits: same account plus P2P group gives 0x3.
     */
    public static final int TRUSTED_TYPES_SAME_ACCOUNT = 0x1;
    public static final int TRUSTED_TYPES_P2P_GROUP = 0x2;

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal objects hash alike as map
        // keys.
        return Objects.hash(mDeviceId, mDeviceType, mDeviceName, mMediumTypes, mTrustedTypes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly. A null id or name is written
        // and read back as null.
        dest.writeString(mDeviceId);
        dest.writeInt(mDeviceType);
        dest.writeString(mDeviceName);
        dest.writeInt(mMediumTypes);
        dest.writeInt(mTrustedTypes);
    }

    public static final Creator<TrustedDeviceInfo> CREATOR = new Creator<TrustedDeviceInfo>() {
        @Override
        public TrustedDeviceInfo createFromParcel(Parcel in) {
            return new TrustedDeviceInfo(in);
        }

        @Override
        public TrustedDeviceInfo[] newArray(int size) {
            return new TrustedDeviceInfo[size];
        }
    };

    /**
     * As the only constructor, it builds every instance from a parcel, reading the fields in
     * writeToParcel's order.
     */
    public TrustedDeviceInfo(Parcel in) {
        mDeviceId = in.readString();
        mDeviceType = in.readInt();
        mDeviceName = in.readString();
        mMediumTypes = in.readInt();
        mTrustedTypes = in.readInt();
    }

    @Override
    public boolean equals(Object value) {
        if (this == value) {
            return true;
        }
        // Comparing classes rather than using instanceof means a subclass instance is never equal
        // to a base one.
        if (value == null || getClass() != value.getClass()) {
            return false;
        }
        TrustedDeviceInfo other = (TrustedDeviceInfo) value;

        // Objects.equals lets null ids and names compare equal to each other.
        return mDeviceType == other.mDeviceType &&
                mMediumTypes == other.mMediumTypes &&
                mTrustedTypes == other.mTrustedTypes &&
                Objects.equals(mDeviceId, other.mDeviceId) &&
                Objects.equals(mDeviceName, other.mDeviceName);
    }

    @Override
    public String toString() {
        return "TrustedDeviceInfo{" +
                "mDeviceId='" + mDeviceId + '\'' +
                ", mDeviceType=" + mDeviceType +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mMediumTypes=" + mMediumTypes +
                ", mTrustedTypes=" + mTrustedTypes +
                '}';
    }
}
