/*
 * Carries the details of a dropped connection across a Parcel with no length prefix or version:
 * the peer's DeviceInfo, the medium type, a connection id and an error code. writeToParcel and the
 * private constructor must keep the same field order, since each read consumes exactly what the
 * matching write produced.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

public final class DisconnectionInfo implements Parcelable {
    private DeviceInfo deviceInfo;
    private int mediumType;
    private String connectionId;
    private int errCode;

    private DisconnectionInfo(Parcel source) {
        // DeviceInfo's class loader is passed so the nested Parcelable's class can be found when
        // reading in another process.
        deviceInfo = source.readParcelable(DeviceInfo.class.getClassLoader());
        mediumType = source.readInt();
        connectionId = source.readString();
        errCode = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder disconnectionInfo = new StringBuilder();

        disconnectionInfo.append("DisconnectionInfo{");
        disconnectionInfo.append("mDeviceInfo=").append(deviceInfo);
        disconnectionInfo.append(", mMediumType=").append(mediumType);
        disconnectionInfo.append(", mConnectionId=").append(connectionId);
        disconnectionInfo.append(", mErrCode=").append(errCode);
        disconnectionInfo.append('}');
        return disconnectionInfo.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(deviceInfo, flags);
        dest.writeInt(mediumType);
        dest.writeString(connectionId);
        dest.writeInt(errCode);
    }

    public static final Creator<DisconnectionInfo> CREATOR =
            new Creator<DisconnectionInfo>() {
                public DisconnectionInfo createFromParcel(Parcel source) {
                    return new DisconnectionInfo(source);
                }

                public DisconnectionInfo[] newArray(int size) {
                    return new DisconnectionInfo[size];
                }
            };
}
