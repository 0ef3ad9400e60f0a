package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Used to initialization start discovery options.
 */
public final class StartDiscoveryOptions implements Parcelable {

    public static final Parcelable.Creator<StartDiscoveryOptions> CREATOR = new Parcelable.Creator<StartDiscoveryOptions>() {
        /**
         * Creates a StartDiscoveryOptions from the parcel data.
         */
        @Override
        public StartDiscoveryOptions createFromParcel(Parcel source) {
            return new StartDiscoveryOptions(source);
        }

        /**
         * Creates an array of the given size.
         */
        @Override
        public StartDiscoveryOptions[] newArray(int size) {
            return new StartDiscoveryOptions[size];
        }
    };
    private int mMediumType;
    /**
     * Builder-made instances keep this default, because the no-argument constructor sets nothing.
     */
    private int mDataType = PayloadType.NORMAL.getValue();
    private int mFrequency;
    private boolean mSameAccount;
    private boolean mWaitForEnvSatisfied;
    private boolean mWorkWhenScreenOff;
    private boolean mRealtime;

    /**
     * This constructor is used only by the builder. Medium type and frequency start at 0 and every
     * flag starts false.
     */
    private StartDiscoveryOptions() {
    }

    /**
     * The read order is three ints followed by four flag bytes, mirroring writeToParcel. The
     * layout has no version or length, so adding a field breaks peers that still use the old
     * layout.
     */
    private StartDiscoveryOptions(Parcel source) {
        mMediumType = source.readInt();
        mDataType = source.readInt();
        mFrequency = source.readInt();
        mSameAccount = source.readByte() != 0;
        mWaitForEnvSatisfied = source.readByte() != 0;
        mWorkWhenScreenOff = source.readByte() != 0;
        mRealtime = source.readByte() != 0;
    }

    /**
     * Set discovery frequency.
     */
    static void setFrequency(StartDiscoveryOptions startDiscoveryOptions, int frequency) {
        startDiscoveryOptions.mFrequency = frequency;
    }

    /**
     * Return MediumType field.
     */
    static int getMediumType(StartDiscoveryOptions startDiscoveryOptions) {
        return startDiscoveryOptions.mMediumType;
    }

    /**
     * Set MediumType field.
     */
    static void setMediumType(StartDiscoveryOptions startDiscoveryOptions, int mediumType) {
        startDiscoveryOptions.mMediumType = mediumType;
    }

    /**
     * Set the real-time flag.
     *
     * @param startDiscoveryOptions the start discovery options
     * @param realtime              the real-time flag
     */
    static void setRealtime(StartDiscoveryOptions startDiscoveryOptions, boolean realtime) {
        startDiscoveryOptions.mRealtime = realtime;
    }

    /**
     * Set the same account flag.
     */
    static void setSameAccount(StartDiscoveryOptions startDiscoveryOptions, boolean sameAccount) {
        startDiscoveryOptions.mSameAccount = sameAccount;
    }

    /**
     * Set whether to wait for the environment to be satisfied.
     *
     * @param startDiscoveryOptions the start discovery options
     * @param wait                  the wait flag
     */
    static void setWaitForEnvSatisfied(StartDiscoveryOptions startDiscoveryOptions, boolean wait) {
        startDiscoveryOptions.mWaitForEnvSatisfied = wait;
    }

    /**
     * Set work when screen off boolean value.
     *
     * @param startDiscoveryOptions the start discovery options
     * @param work                  whether to work when the screen is off
     */
    static void setWorkWhenScreenOff(StartDiscoveryOptions startDiscoveryOptions, boolean work) {
        startDiscoveryOptions.mWorkWhenScreenOff = work;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("StartDiscoveryOptions{")
                .append("mMediumType=").append(mMediumType)
                .append(", mFrequency=").append(mFrequency)
                .append(", mDataType=").append(mDataType)
                .append(", mSameAccount=").append(mSameAccount)
                .append(", mRealtime=").append(mRealtime)
                .append("}");
        return stringBuilder.toString();
    }

    /**
     * Serializes this object into the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the parcel constructor. Booleans are sent as 1 or 0, and
        // any nonzero byte reads back as true.
        dest.writeInt(mMediumType);
        dest.writeInt(mDataType);
        dest.writeInt(mFrequency);
        dest.writeByte((byte) (mSameAccount ? 1 : 0));
        dest.writeByte((byte) (mWaitForEnvSatisfied ? 1 : 0));
        dest.writeByte((byte) (mWorkWhenScreenOff ? 1 : 0));
        dest.writeByte((byte) (mRealtime ? 1 : 0));
    }

    /**
     * Builder class for start discovery options.
     */
    public static class StartDiscoveryOptionsBuilder {
        /**
         * build() returns this same instance every time, so calling a setter after build also
         * changes the object already handed out.
         */
        private final StartDiscoveryOptions mOptions;

        public StartDiscoveryOptionsBuilder() {
            mOptions = new StartDiscoveryOptions();
        }

        public StartDiscoveryOptions build() {
            return mOptions;
        }

        /**
         * Builder method: set frequency.
         */
        public StartDiscoveryOptionsBuilder setFrequency(TaskPriority frequencyMode) {
            // A null priority throws here before the options change.
            Objects.requireNonNull(frequencyMode);
            // The enum ordinal is stored, so reordering the TaskPriority constants changes the
            // value sent.
            StartDiscoveryOptions.setFrequency(mOptions, frequencyMode.ordinal());
            return this;
        }

        /**
         * Builder method: add medium type.
         */
        public StartDiscoveryOptionsBuilder addMediumTypes(int mediumTypes) {
            // The bits are ORed into the existing mask, so calls accumulate: adding 1 and then 4
            // gives 5. Adding a bit twice has no further effect, and no call clears a bit.
            StartDiscoveryOptions.setMediumType(mOptions, StartDiscoveryOptions.getMediumType(mOptions) | mediumTypes);
            return this;
        }

        /**
         * Builder method: set the real-time flag.
         *
         * @param realtime the real-time flag
         */
        public StartDiscoveryOptionsBuilder setRealtime(boolean realtime) {
            StartDiscoveryOptions.setRealtime(mOptions, realtime);
            return this;
        }

        /**
         * Builder method: discover same account device.
         *
         * @param sameAccount whether the same account
         */
        public StartDiscoveryOptionsBuilder setSameAccount(boolean sameAccount) {
            StartDiscoveryOptions.setSameAccount(mOptions, sameAccount);
            return this;
        }

        /**
         * Builder method: set whether to wait for the environment to be satisfied.
         *
         * @param wait the wait flag
         */
        public StartDiscoveryOptionsBuilder setWaitForEnvSatisfied(boolean wait) {
            StartDiscoveryOptions.setWaitForEnvSatisfied(mOptions, wait);
            return this;
        }

        /**
         * Builder method: set whether to work when the screen is off.
         *
         * @param work whether screen off
         */
        public StartDiscoveryOptionsBuilder setWorkWhenScreenOff(boolean work) {
            StartDiscoveryOptions.setWorkWhenScreenOff(mOptions, work);
            return this;
        }
    }
}
