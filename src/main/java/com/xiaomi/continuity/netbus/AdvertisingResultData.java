/*
 * Parcelable holder for a map of advertising results that crosses a Binder call. The private
 * constructor reads the map from a Parcel and writeToParcel writes it back with writeMap, so both
 * sides must stay symmetric. Instances are made by unparceling through CREATOR.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public final class AdvertisingResultData implements Parcelable {
    /**
     * The raw advertising result.
     *
     */
    private Map advResult = new HashMap<String, Map<String, Object>>();

    public static final Creator<AdvertisingResultData> CREATOR
            = new Creator<AdvertisingResultData>() {
        @Override
        public AdvertisingResultData createFromParcel(Parcel in) {
            return new AdvertisingResultData(in);
        }

        @Override
        public AdvertisingResultData[] newArray(int size) {
            return new AdvertisingResultData[size];
        }
    };

    private AdvertisingResultData(Parcel in) {
        // The initializer's empty HashMap is replaced here by the unparceled map. This class's
        // loader resolves any Parcelable values inside the map.
        advResult = in.readHashMap(this.getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "AdvertisingResultData{" +
                "mAdvResult=" + advResult +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(advResult);
    }
}
