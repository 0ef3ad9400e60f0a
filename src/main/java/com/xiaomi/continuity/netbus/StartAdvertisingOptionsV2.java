/*
 * Handles versioned advertising settings exchanged through a Parcel. writeToParcel passes
 * writeFields to ParcelBlockWriter.writeWithLength, and writeFields emits a version number
 * followed by the fields. CREATOR reads a leading int length, lets the constructor read the
 * version and fields, then moves to the end of the block. Fields added at version 1 are read only
 * when the block's version allows it, and the final move skips anything the constructor left
 * unread.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.ParcelBlockWriter;

/**
 * Options for starting advertising with specified parameters.
 */
public final class StartAdvertisingOptionsV2 implements Parcelable {
    public static final Parcelable.Creator<StartAdvertisingOptionsV2> CREATOR = new Parcelable.Creator<StartAdvertisingOptionsV2>() {
        /**
         * Creates a StartAdvertisingOptionsV2 from a length-prefixed block in the parcel.
         */
        @Override
        public StartAdvertisingOptionsV2 createFromParcel(Parcel source) {
            // The length is counted from the position right after this int, so startPos + totalLen
            // marks the end of the block.
            int totalLen = source.readInt();
            int startPos = source.dataPosition();
            StartAdvertisingOptionsV2 item = new StartAdvertisingOptionsV2(source);
            // Repositioning here skips trailing data the constructor does not know about. For
            // example, a block with version 2 and one more int after mAdvExtFlag still leaves the
            // parcel at the start of the next object.
            source.setDataPosition(startPos + totalLen);
            return item;
        }

        /**
         * Creates an array of the given size.
         */
        @Override
        public StartAdvertisingOptionsV2[] newArray(int size) {
            return new StartAdvertisingOptionsV2[size];
        }
    };

    private int mMediumType;
    private int mDataType = MessageType.NORMAL.getValue();
    private int mFrequency;
    private boolean mWaitForEnvSatisfied = false;
    private boolean mIsStatic = false;
    private boolean mWorkWhenScreenOff = false;
    private int mAdvExtFlag = 0;

    private StartAdvertisingOptionsV2(Parcel in) {
        int ver = in.readInt();
        mMediumType = in.readInt();
        mDataType = in.readInt();
        mFrequency = in.readInt();
        mWaitForEnvSatisfied = in.readByte() != 0;
        mWorkWhenScreenOff = in.readByte() != 0;
        // mIsStatic is not part of the layout, so an unparceled instance always reports false.
        mIsStatic = false;

        // A version-0 block ends after the two flag bytes, so mAdvExtFlag keeps its default of 0.
        // Version 1 or higher adds this int.
        if (ver >= 1) {
            mAdvExtFlag = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("StartAdvertisingOptionsV2{")
                .append("mMediumType=").append(mMediumType)
                .append(", mDataType=").append(mDataType)
                .append(", mFrequency=").append(mFrequency)
                .append(", mWaitForEnvSatisfied=").append(mWaitForEnvSatisfied)
                .append(", mIsStatic=").append(mIsStatic)
                .append(", mWorkWhenScreenOff=").append(mWorkWhenScreenOff)
                .append(", mAdvExtFlag=").append(mAdvExtFlag)
                .append("}");
        return stringBuilder.toString();
    }

    /**
     * Serializes this object as a length-prefixed block.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelBlockWriter.writeWithLength(out, flags, (temp, tempFlags) -> writeFields(out, temp, tempFlags));
    }

    // Writes the version and the fields into the outer parcel.
    private void writeFields(Parcel dest, Parcel temp, int flags) {
        // This version number must match the fields written below. It is 1 because mAdvExtFlag,
        // the version-1 field, is written last. Adding a field means raising this number and
        // adding a matching version check in the constructor.
        dest.writeInt(1); //localVer

        dest.writeInt(mMediumType);
        dest.writeInt(mDataType);
        dest.writeInt(mFrequency);
        dest.writeByte((byte) (mWaitForEnvSatisfied ? 1 : 0));
        dest.writeByte((byte) (mWorkWhenScreenOff ? 1 : 0));
        dest.writeInt(mAdvExtFlag);
    }
}
