/*
 * Parcelable holder for a list of device id strings. Reading expects a length int, then a version
 * int, then the string list. After constructing, CREATOR jumps to the end of the block, so any
 * extra trailing data written inside the block is skipped.
 */
package com.xiaomi.continuity.networking;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import app.util2.ParcelBlockWriter;

/**
 * 设备过滤器
 */
public class DeviceFilter implements Parcelable {
    public static final Creator<DeviceFilter> CREATOR = new Creator<DeviceFilter>() {
        @Override
        public DeviceFilter createFromParcel(Parcel source) {
            // The size is measured from the position just after the length int. For example, start
            // 100 and size 40 leave the parcel at 140 for whatever follows, however much the
            // constructor read.
            int parcelableSize = source.readInt();
            int start = source.dataPosition();
            int parcelableVersion = source.readInt();

            DeviceFilter t = new DeviceFilter(source, parcelableVersion);

            source.setDataPosition(start + parcelableSize);
            return t;
        }

        @Override
        public DeviceFilter[] newArray(int size) {
            return new DeviceFilter[size];
        }
    };
    private List deviceIdList;

    public DeviceFilter(Parcel in, int parcelableVersion) {
        this.deviceIdList = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes version 0 ahead of the list, matching the version int that CREATOR reads before
     * calling the constructor.
     */
    private void writeDeviceIdList(Parcel dest, Parcel parcel, int flags) {
        int version = 0;
        dest.writeInt(version);
        dest.writeStringList(deviceIdList);
    }

    @Override
    public String toString() {
        return "DeviceFilter{" +
                "mDeviceIdList='" + deviceIdList + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelBlockWriter.writeWithLength(dest, flags,
                (parcelOut, parcelFlags) -> writeDeviceIdList(dest, parcelOut, parcelFlags));
    }
}
