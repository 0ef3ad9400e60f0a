package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.ParcelBlockWriter;

public class SystemDataRtm implements Parcelable {
    /**
     * Definition of Creator for SystemDataRtm class.
     */
    public static final Parcelable.Creator<SystemDataRtm> CREATOR = new Parcelable.Creator<SystemDataRtm>() {
        /**
         * Creates a SystemDataRtm from a length-prefixed, versioned block in the parcel.
         * @param source original data
         * @return newly created object
         */
        @Override
        public SystemDataRtm createFromParcel(Parcel source) {
            // The creator expects a length int, then the version, then the value. Jumping to the
            // block end skips any fields a newer writer added.
            int totalLen = source.readInt();
            int startPos = source.dataPosition();
            int ver = source.readInt();
            SystemDataRtm item = new SystemDataRtm(source, ver);
            source.setDataPosition(startPos + totalLen);
            return item;
        }

        /**
         * Generates a SystemDataRtm array of the specified size.
         * @param size array size
         * @return an array with elements of SystemDataRtm
         */
        @Override
        public SystemDataRtm[] newArray(int size) {
            return new SystemDataRtm[size];
        }
    };
    private static final int localVer = 2;
    private static final int verAddSystemDataRtm = 2;
    private final int mRtmSupportSyncSend;

    /**
     * Constructor.
     * @param rtmSupportSyncSend the rtm sync send support value
     */
    private SystemDataRtm(int rtmSupportSyncSend) {
        this.mRtmSupportSyncSend = rtmSupportSyncSend;
    }

    /**
     * Constructor, invoked to create a SystemDataRtm from parcel data.
     * @param source original data
     * @param remoteVer package version
     */
    public SystemDataRtm(Parcel source, int remoteVer) {
        mRtmSupportSyncSend = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the rtm sync send support value.
     * @return the rtm sync send support value
     */
    public int getRtmSupportSyncSend() {
        return mRtmSupportSyncSend;
    }

    /**
     * Serializes this object as a length-prefixed block.
     * @param dest the Parcel in which the object should be written
     * @param flags Additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields go into the parcel supplied by writeWithLength. The creator reads the result
        // as a length, then the version, then the value.
        ParcelBlockWriter.writeWithLength(dest, flags, (temp, tempFlags) -> writeFields(temp, tempFlags));
    }

    /**
     * Writes the version and the fields.
     * @param out the Parcel in which the object should be written
     * @param flags Additional flags about how the object should be written.
     */
    private void writeFields(Parcel out, int flags) {
        // The version must come first, because the creator reads it before calling the
        // constructor.
        out.writeInt(localVer);
        out.writeInt(mRtmSupportSyncSend);
    }
}
