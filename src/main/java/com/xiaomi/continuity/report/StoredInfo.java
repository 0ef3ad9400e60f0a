/*
 * Holds a map together with a permanence flag, a timeout and a timestamp, and carries them across
 * process boundaries as a Parcelable. The Parcel constructor reads the fields in the same order
 * that writeToParcel writes them: map, timeout, timestamp, then the flag as one byte.
 */
package com.xiaomi.continuity.report;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

class StoredInfo implements Parcelable {

    private static final String TAG = "lyra-report-sdk-" + StoredInfo.class.getSimpleName();

    private Map mMap;
    private boolean mIsPermanent;
    private long mTimeout;
    private long mTimestamp;

    public StoredInfo(Parcel in) {
        mMap = new HashMap();
        // The class's own loader is passed so that any Parcelable values stored in the map can be
        // resolved while reading.
        in.readMap(mMap, StoredInfo.class.getClassLoader());
        mTimeout = in.readLong();
        mTimestamp = in.readLong();
        // The flag travels as a byte: 0 reads as false and any other value reads as true.
        mIsPermanent = in.readByte() != 0;
    }

    public static final Creator<StoredInfo> CREATOR = new Creator<StoredInfo>() {
        @Override
        public StoredInfo createFromParcel(Parcel in) {
            return new StoredInfo(in);
        }

        @Override
        public StoredInfo[] newArray(int size) {
            return new StoredInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "StoredInfo{" +
                "mMap=" + mMap.toString() +
                ", mIsPermanent=" + mIsPermanent +
                ", mTimeout=" + mTimeout + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor. Timeout and timestamp are both
        // longs, so swapping them would swap the values without any error.
        dest.writeMap(mMap);
        dest.writeLong(mTimeout);
        dest.writeLong(mTimestamp);
        dest.writeByte((byte) (mIsPermanent ? 1 : 0));
    }
}
