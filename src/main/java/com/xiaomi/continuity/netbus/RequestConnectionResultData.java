/*
 * Holds a connection id that arrives through a Parcel. CREATOR calls the private constructor,
 * which reads one string, and writeToParcel writes that same string back as the entire layout.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result data for request connection.
 */
public class RequestConnectionResultData implements Parcelable {
    public static final Parcelable.Creator<RequestConnectionResultData> CREATOR = new Parcelable.Creator<RequestConnectionResultData>() {
        /**
         * Creates a RequestConnectionResultData from the parcel data.
         */
        @Override
        public RequestConnectionResultData createFromParcel(Parcel source) {
            return new RequestConnectionResultData(source);
        }

        /**
         * Creates an array of the given size.
         */
        @Override
        public RequestConnectionResultData[] newArray(int size) {
            return new RequestConnectionResultData[size];
        }
    };

    private String mConnectionId;

    /**
     * The constructor is private, so instances come only from CREATOR. Nothing assigns
     * mConnectionId afterwards, so it keeps the parcel's value.
     */
    private RequestConnectionResultData(Parcel in) {
        // A null written with Parcel.writeString reads back as null, and toString then shows
        // "mConnectionId=null".
        mConnectionId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("RequestConnectionResultData{")
                .append("mConnectionId=").append(mConnectionId)
                .append("}");
        return stringBuilder.toString();
    }

    /**
     * Serializes this object into the parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This single string is the whole layout, so any added field must be written here and read
        // in the constructor in the same position.
        out.writeString(mConnectionId);
    }
}
