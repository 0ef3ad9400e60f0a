/*
 * Carries an NFC-read event across a Parcel as a length-prefixed block: a flag, a DeviceInfoV2 and
 * optional user bytes. Unlike DevicePositionInfo, the version int is read by CREATOR and passed
 * in, so the constructor starts reading at the flag.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.ParcelBlockWriter;

import java.util.Arrays;

public final class EventNfcReadInfo implements Parcelable {
    private int flag = 0;
    private DeviceInfoV2 deviceInfo;
    private byte[] userData;

    private EventNfcReadInfo(Parcel parcel, int version) {
        flag = parcel.readInt();
        deviceInfo = parcel.readParcelable(DeviceInfoV2.class.getClassLoader());

        /** user data*/
        int len = parcel.readInt();
        // User data is length-prefixed, with 0 meaning none, so empty user data arrives as null.
        if (len > 0) {
            userData = new byte[len];
            parcel.readByteArray(userData);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "EventNfcReadInfo{" + "mFlag=" + flag + ", mDeviceInfo=" + deviceInfo
                + ", mUserData=" + Arrays.toString(userData) + '}';
    }

    /**
     * Writes version 0, then flag, deviceInfo and user data, in the order that CREATOR and the
     * constructor read them back.
     */
    private void writeFields(Parcel in, int flags, Parcel out, int subFlags) {
        // PARCEL_VERSION
        in.writeInt(0);
        // Version 0
        in.writeInt(flag);
        // deviceInfo is written with the flags given to writeToParcel, not with the sub flags from
        // the block writer.
        in.writeParcelable(deviceInfo, flags);
        /** user data*/
        if (null == userData || 0 == userData.length) {
            in.writeInt(0);
        } else {
            in.writeInt(userData.length);
            in.writeByteArray(userData);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelBlockWriter.writeWithLength(dest, flags, (subDest, subFlags) -> {
            writeFields(dest, flags, subDest, subFlags);
        });
    }

    public static final Creator<EventNfcReadInfo> CREATOR = new Creator<EventNfcReadInfo>() {
        public EventNfcReadInfo createFromParcel(Parcel in) {
            int blockLen = in.readInt();
            int startPos = in.dataPosition();
            int version = in.readInt();
            EventNfcReadInfo info = new EventNfcReadInfo(in, version);
            // Jumping to startPos + blockLen skips any bytes after the fields read, so the parcel
            // stays aligned for the next value.
            in.setDataPosition(startPos + blockLen);
            return info;
        }

        public EventNfcReadInfo[] newArray(int size) {
            return new EventNfcReadInfo[size];
        }
    };
}
