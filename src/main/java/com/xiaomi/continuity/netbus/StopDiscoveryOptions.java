/*
 * Holds stop-discovery settings, built either by StopDiscoveryOptionsBuilder or from a Parcel. The
 * builder wraps one instance created through the private no-arg constructor and ORs medium-type
 * bits into it via the static getMediumType and setMediumType helpers. writeToParcel emits medium
 * type then data type, and the Parcel constructor reads them back in that order.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used to initialization stop discovery options.
 */
public class StopDiscoveryOptions implements Parcelable {
    public static final Parcelable.Creator<StopDiscoveryOptions> CREATOR = new Parcelable.Creator<StopDiscoveryOptions>() {
        /**
         * Creates a StopDiscoveryOptions from the parcel data.
         */
        @Override
        public StopDiscoveryOptions createFromParcel(Parcel source) {
            return new StopDiscoveryOptions(source);
        }

        /**
         * Creates an array of the given size.
         */
        @Override
        public StopDiscoveryOptions[] newArray(int size) {
            return new StopDiscoveryOptions[size];
        }
    };
    private int mMediumType;
    /**
     * A builder-made instance keeps this default data type because the builder never changes it,
     * so this is the value writeToParcel sends.
     */
    private int mDataType = PayloadType.NORMAL.getValue();
    private boolean mIsStatic = false;

    private StopDiscoveryOptions() {
    }

    public StopDiscoveryOptions(Parcel source) {
        mMediumType = source.readInt();
        mDataType = source.readInt();
        // mIsStatic is not written to the parcel, so a read instance always holds false.
        mIsStatic = false;
    }

    /**
     * Return MediumType field.
     */
    static int getMediumType(StopDiscoveryOptions stopDiscoveryOptions) {
        return stopDiscoveryOptions.mMediumType;
    }

    /**
     * Set MediumType field.
     */
    static void setMediumType(StopDiscoveryOptions stopDiscoveryOptions, int mediumType) {
        stopDiscoveryOptions.mMediumType = mediumType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("StopDiscoveryOptions{")
                .append("mMediumType=").append(mMediumType)
                .append(", mDataType=").append(mDataType)
                .append(", mIsStatic=").append(mIsStatic)
                .append("}");
        return stringBuilder.toString();
    }

    /**
     * Serializes this object into the parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mMediumType);
        out.writeInt(mDataType);
    }

    /**
     * Builder class for stop discovery options.
     */
    public static class StopDiscoveryOptionsBuilder {

        /**
         * The builder holds a single instance, and build returns it each time without copying.
         * Calls to addMediumTypes after build therefore change an object already handed out.
         */
        private final StopDiscoveryOptions mOptions;

        public StopDiscoveryOptionsBuilder() {
            mOptions = new StopDiscoveryOptions();
        }

        public StopDiscoveryOptions build() {
            return mOptions;
        }

        /**
         * Add medium type.
         *
         * @param mediumTypes medium type
         */
        public StopDiscoveryOptionsBuilder addMediumTypes(int mediumTypes) {
            // Bits accumulate with OR: adding 1 then 4 gives 5, and adding 1 again leaves 5.
            // Duplicates are harmless, and no call on the builder can clear a bit.
            StopDiscoveryOptions.setMediumType(mOptions, StopDiscoveryOptions.getMediumType(mOptions) | mediumTypes);
            return this;
        }
    }
}
