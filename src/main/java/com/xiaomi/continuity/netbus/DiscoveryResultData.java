/*
 * Wraps an untyped Map of discovery results and moves it through a Parcel with Parcel.writeMap and
 * readHashMap.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public final class DiscoveryResultData implements Parcelable {
    private Map discResult = new HashMap();

    private DiscoveryResultData(Parcel parcel) {
        // This class's loader is used to resolve any Parcelable values in the map; the map read
        // here replaces the field's initial empty HashMap.
        this.discResult = parcel.readHashMap(DiscoveryResultData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DiscoveryResultData{" + "mDiscResult=" + discResult + '}';
    }

    @Override
    public void writeToParcel(Parcel in, int flags) {
        // The parameter named in is the destination parcel; the map's keys and values must be
        // types that Parcel.writeValue supports, or writing fails.
        in.writeMap(discResult);
    }

    public static final Creator<DiscoveryResultData> CREATOR =
            new Creator<DiscoveryResultData>() {
                public DiscoveryResultData createFromParcel(Parcel in) {
                    return new DiscoveryResultData(in);
                }

                public DiscoveryResultData[] newArray(int size) {
                    return new DiscoveryResultData[size];
                }
            };
}
