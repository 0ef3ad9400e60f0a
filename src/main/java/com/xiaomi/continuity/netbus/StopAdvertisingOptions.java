/*
 * Carries stop-advertising settings as two ints, medium type then data type. The Parcel
 * constructor reads them in the same order that writeToParcel writes them.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stop advertising options.
 */
public class StopAdvertisingOptions implements Parcelable {
    public static final Parcelable.Creator<StopAdvertisingOptions> CREATOR = new Parcelable.Creator<StopAdvertisingOptions>() {
        /**
         * Creates a StopAdvertisingOptions from the parcel data.
         */
        @Override
        public StopAdvertisingOptions createFromParcel(Parcel source) {
            return new StopAdvertisingOptions(source);
        }

        /**
         * Creates an array of the given size.
         */
        @Override
        public StopAdvertisingOptions[] newArray(int size) {
            return new StopAdvertisingOptions[size];
        }
    };
    private int mMediumType;
    /**
     * The MessageType.NORMAL default is always overwritten, because the Parcel constructor is the
     * class's only constructor and reads mDataType.
     */
    private int mDataType = MessageType.NORMAL.getValue();
    private boolean mIsStatic = false;

    public StopAdvertisingOptions(Parcel source) {
        mMediumType = source.readInt();
        mDataType = source.readInt();
        // mIsStatic is not written, so every unparceled instance holds false. toString does not
        // include it either.
        mIsStatic = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("StopAdvertisingOptions{")
                .append("mMediumType=").append(mMediumType)
                .append(", mDataType=").append(mDataType)
                .append("}");
        return stringBuilder.toString();
    }

    /**
     * Serializes this object into the parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // These two ints are the whole layout, with no length or version header, so the
        // constructor and this method must change together.
        out.writeInt(mMediumType);
        out.writeInt(mDataType);
    }
}
