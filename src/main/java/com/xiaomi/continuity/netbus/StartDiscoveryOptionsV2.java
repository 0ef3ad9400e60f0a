/*
 * Carries versioned discovery settings through a Parcel in a length-prefixed block. CREATOR reads
 * the block length, and the constructor reads a version, a fixed core of three ints and six flag
 * bytes, then optional groups gated by that version. CREATOR then jumps to the end of the block.
 * writeToParcel routes writeFields through ParcelBlockWriter.writeWithLength, and writeFields
 * writes version 2 with every group, so the version checks matter only for blocks carrying a lower
 * version.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.ParcelBlockWriter;

/**
 * Used to initialization start discovery options.
 */
public final class StartDiscoveryOptionsV2 implements Parcelable {

    public static final Parcelable.Creator<StartDiscoveryOptionsV2> CREATOR = new Parcelable.Creator<StartDiscoveryOptionsV2>() {
        /**
         * Creates a StartDiscoveryOptionsV2 from a length-prefixed block in the parcel.
         */
        @Override
        public StartDiscoveryOptionsV2 createFromParcel(Parcel source) {
            // totalLen counts what follows this int, so startPos + totalLen is the end of the
            // block regardless of how much the constructor reads.
            int totalLen = source.readInt();
            int startPos = source.dataPosition();
            StartDiscoveryOptionsV2 item = new StartDiscoveryOptionsV2(source);
            // This skips any fields that a higher-version block appends after mDiscAutoScanPeriod,
            // so the next object in the parcel is read from the right position.
            source.setDataPosition(startPos + totalLen);
            return item;
        }

        /**
         * Creates an array of the given size.
         */
        @Override
        public StartDiscoveryOptionsV2[] newArray(int size) {
            return new StartDiscoveryOptionsV2[size];
        }
    };
    private int mMediumType;
    private int mDataType = PayloadType.NORMAL.getValue();
    private int mFrequency;
    private boolean mSameAccount;
    private boolean mWaitForEnvSatisfied = false;
    private boolean mWorkWhenScreenOff = false;
    private boolean mIsStatic = false;
    /**
     * These initializers are the values a lower-version block leaves in place. Version 0 keeps the
     * two range fields and the three version-2 fields, while version 1 keeps only the version-2
     * ones. They survive because field initializers run before the constructor body.
     */
    private int mRangeStrategy = ReminderMode.NONE.ordinal();
    private int mRangeGearType = 0;
    private int mPrivacySecurity = 0;
    private int mDiscExtFlag = 0;
    private int mDiscAutoScanPeriod = TransferPriority.NONE.ordinal();
    private boolean mEnableBle;
    private boolean mEnableWifi;
    private boolean mRealtime;

    private StartDiscoveryOptionsV2(Parcel in) {
        int ver = in.readInt();

        mMediumType = in.readInt();
        mDataType = in.readInt();
        mFrequency = in.readInt();

        // The six flag bytes are read in this fixed order, which differs from the field
        // declaration order and must mirror writeFields. Any nonzero byte reads as true.
        mSameAccount = (in.readByte()) != 0;
        mEnableBle = (in.readByte()) != 0;
        mEnableWifi = in.readByte() != 0;
        mRealtime = in.readByte() != 0;
        mWaitForEnvSatisfied = in.readByte() != 0;
        mWorkWhenScreenOff = in.readByte() != 0;

        // mIsStatic is not in the layout, so it is always false after unparceling.
        mIsStatic = false;

        // For example, a version-1 block reads mRangeStrategy and mRangeGearType and fails the
        // next check. mPrivacySecurity, mDiscExtFlag and mDiscAutoScanPeriod then stay at their
        // defaults.
        if (ver >= 1) {
            mRangeStrategy = in.readInt();
            mRangeGearType = in.readInt();
        }

        if (ver >= 2) {
            mPrivacySecurity = in.readInt();
            mDiscExtFlag = in.readInt();
            mDiscAutoScanPeriod = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("StartDiscoveryOptionsV2{")
                .append("mMediumType=").append(mMediumType)
                .append(", mFrequency=").append(mFrequency)
                .append(", mDataType=").append(mDataType)
                .append(", mSameAccount=").append(mSameAccount)
                .append(", mRealtime=").append(mRealtime)
                .append(", mWaitForEnvSatisfied=").append(mWaitForEnvSatisfied)
                .append(", mIsStatic=").append(mIsStatic)
                .append(", mWorkWhenScreenOff=").append(mWorkWhenScreenOff)
                .append(", mRangeStrategy=").append(mRangeStrategy)
                .append(", mRangeGearType=").append(mRangeGearType)
                .append(", mPrivacySecurity=").append(mPrivacySecurity)
                .append(", mDiscExtFlag=").append(mDiscExtFlag)
                .append(", mDiscAutoScanPeriod=").append(mDiscAutoScanPeriod)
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
        // Raising this number must go together with a new version branch in the constructor. That
        // branch reads the added fields in the same order they are appended after
        // mDiscAutoScanPeriod.
        dest.writeInt(2); //localVer
        dest.writeInt(mMediumType);
        dest.writeInt(mDataType);
        dest.writeInt(mFrequency);
        dest.writeByte((byte) (mSameAccount ? 1 : 0));
        dest.writeByte((byte) (mEnableBle ? 1 : 0));
        dest.writeByte((byte) (mEnableWifi ? 1 : 0));
        dest.writeByte((byte) (mRealtime ? 1 : 0));
        dest.writeByte((byte) (mWaitForEnvSatisfied ? 1 : 0));
        dest.writeByte((byte) (mWorkWhenScreenOff ? 1 : 0));
        dest.writeInt(mRangeStrategy);
        dest.writeInt(mRangeGearType);
        dest.writeInt(mPrivacySecurity);
        dest.writeInt(mDiscExtFlag);
        dest.writeInt(mDiscAutoScanPeriod);
    }
}
