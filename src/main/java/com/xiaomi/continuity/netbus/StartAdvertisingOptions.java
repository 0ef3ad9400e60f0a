/*
 * Carries advertising settings as three ints on a Parcel: medium type, data type and frequency.
 * There is no version or length header, so reader and writer must agree on the exact field count
 * and order.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The start advertising options.
 */
public final class StartAdvertisingOptions implements Parcelable {

    public static final Parcelable.Creator<StartAdvertisingOptions> CREATOR = new Parcelable.Creator<StartAdvertisingOptions>() {
        /**
         * Creates a StartAdvertisingOptions from the parcel data.
         */
        @Override
        public StartAdvertisingOptions createFromParcel(Parcel source) {
            return new StartAdvertisingOptions(source);
        }

        /**
         * Creates an array of the given size.
         */
        @Override
        public StartAdvertisingOptions[] newArray(int size) {
            return new StartAdvertisingOptions[size];
        }
    };
    private int mMediumType;
    /**
     * The MessageType.NORMAL default is always replaced. The private Parcel constructor is the
     * only constructor and reads mDataType unconditionally.
     */
    private int mDataType = MessageType.NORMAL.getValue();
    private int mFrequency;

    private StartAdvertisingOptions(Parcel source) {
        mMediumType = source.readInt();
        mDataType = source.readInt();
        mFrequency = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("StartAdvertisingOptions{")
                .append("mMediumType=").append(mMediumType)
                .append(", mDataType=").append(mDataType)
                .append(", mFrequency=").append(mFrequency)
                .append("}");
        return stringBuilder.toString();
    }

    /**
     * Serializes this object into the parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This is a fixed three-int layout. An extra int appended here would not be consumed by a
        // reader that reads only three, so it would stay in the parcel ahead of whatever is read
        // next.
        out.writeInt(mMediumType);
        out.writeInt(mDataType);
        out.writeInt(mFrequency);
    }
}
