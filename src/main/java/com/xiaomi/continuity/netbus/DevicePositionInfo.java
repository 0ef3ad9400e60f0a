/*
 * Carries a device's range type, range gear and distance across a Parcel as a length-prefixed
 * block. writeToParcel passes writeFields to ParcelBlockWriter as a callback. CREATOR reads a
 * leading length, decodes the fields through the private constructor, then moves to the end of the
 * block. The writer and the reader must keep the same field order: a version int, then rangeType,
 * rangeGear and distance.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.ParcelBlockWriter;

public final class DevicePositionInfo implements Parcelable {
    private int rangeType;
    private int rangeGear;
    private int distance;

    private DevicePositionInfo(Parcel parcel) {
        // PARCEL_VERSION
        parcel.readInt();
        rangeType = parcel.readInt();
        rangeGear = parcel.readInt();
        distance = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DevicePositionInfo{" + "mRangeType=" + rangeType + ", mRangeGear='" + rangeGear
                + '\'' + ", mDistance='" + distance + '\'' + '}';
    }

    private void writeFields(Parcel in, Parcel out, int flags) {
        // PARCEL_VERSION
        in.writeInt(0);
        // Version 0
        in.writeInt(rangeType);
        in.writeInt(rangeGear);
        in.writeInt(distance);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelBlockWriter.writeWithLength(dest, flags, (subDest, subFlags) -> {
            writeFields(dest, subDest, subFlags);
        });
    }

    public static final Creator<DevicePositionInfo> CREATOR =
            new Creator<DevicePositionInfo>() {
                public DevicePositionInfo createFromParcel(Parcel in) {
                    int blockLen = in.readInt();
                    int startPos = in.dataPosition();
                    DevicePositionInfo info = new DevicePositionInfo(in);
                    // Setting the position to startPos + blockLen skips any bytes in the block
                    // beyond the four ints read here, so the next value in the parcel is read from
                    // the right place; for example, blockLen 20 with 16 bytes read skips 4.
                    in.setDataPosition(startPos + blockLen);
                    return info;
                }

                public DevicePositionInfo[] newArray(int size) {
                    return new DevicePositionInfo[size];
                }
            };
}
