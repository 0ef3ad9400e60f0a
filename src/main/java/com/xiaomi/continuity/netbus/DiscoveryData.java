/*
 * Holds a medium type, a data type and two optional byte arrays from discovery, and passes them
 * through a Parcel. Each array is preceded by its own length int, where 0 stands for both null and
 * empty, so an empty array that is sent arrives as null.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class DiscoveryData implements Parcelable {
    private int mediumType;
    private int dataType;

    private byte[] data;
    private byte[] extendData;

    private DiscoveryData(Parcel parcel) {
        mediumType = parcel.readInt();
        dataType = parcel.readInt();

        /** data */
        int dataLength = parcel.readInt();
        // Only a positive length allocates the array, which readByteArray then fills; on 0 nothing
        // more is read for this array, matching the writer, which writes no array after a 0.
        if (dataLength > 0) {
            data = new byte[dataLength];
            parcel.readByteArray(data);
        }

        /** extend data */
        int extendDataLength = parcel.readInt();
        if (extendDataLength > 0) {
            extendData = new byte[extendDataLength];
            parcel.readByteArray(extendData);
        }
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getExtendData() {
        return extendData;
    }

    public int getMediumType() {
        return mediumType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DiscoveryData{" + "mMediumType=" + mediumType + ", mDataType=" + dataType
                + ", mData=" + Arrays.toString(data) + ", mExtendData=" + Arrays.toString(
                extendData) + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediumType);
        dest.writeInt(dataType);

        /** data*/
        if (null == data || 0 == data.length) {
            // Null and empty both produce just this 0, which the reader turns into a null field.
            dest.writeInt(0);
        } else {
            // The explicit length comes before writeByteArray so that the reader can size the
            // array before reading into it.
            dest.writeInt(data.length);
            dest.writeByteArray(data);
        }

        /** extend data*/
        if (null == extendData || 0 == extendData.length) {
            dest.writeInt(0);
        } else {
            dest.writeInt(extendData.length);
            dest.writeByteArray(extendData);
        }
    }

    public static final Creator<DiscoveryData> CREATOR = new Creator<DiscoveryData>() {
        public DiscoveryData createFromParcel(Parcel in) {
            return new DiscoveryData(in);
        }

        public DiscoveryData[] newArray(int size) {
            return new DiscoveryData[size];
        }
    };
}
