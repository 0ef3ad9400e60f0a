/*
 * Holds a registered service id that arrives through a Parcel. CREATOR calls the private
 * constructor, which reads one string, and writeToParcel writes that same string back as the whole
 * layout.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result data for register service.
 */
public class RegisterServiceResultData implements Parcelable {
    public static final Parcelable.Creator<RegisterServiceResultData> CREATOR = new Parcelable.Creator<RegisterServiceResultData>() {
        /**
         * Creates a RegisterServiceResultData from the parcel data.
         */
        @Override
        public RegisterServiceResultData createFromParcel(Parcel source) {
            return new RegisterServiceResultData(source);
        }

        /**
         * Creates an array of the given size.
         */
        @Override
        public RegisterServiceResultData[] newArray(int size) {
            return new RegisterServiceResultData[size];
        }
    };
    private String mServiceId;

    /**
     * The constructor is private, so instances come only from CREATOR. No setter exists, so
     * mServiceId stays whatever the parcel held.
     */
    private RegisterServiceResultData(Parcel in) {
        // A null written with Parcel.writeString reads back as null, and toString then prints
        // "mServiceId=null".
        mServiceId =  in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("RegisterServiceResultData{")
                .append("mServiceId=").append(mServiceId)
                .append("}");
        return stringBuilder.toString();
    }

    /**
     * Serializes this object into the parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mServiceId);
    }
}
