/*
 * Carries two options across a Parcel: a restrict flag stored as one byte, and an integer class
 * type. The Parcel constructor reads them in the same order that writeToParcel writes them.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Payload options.
 */
public class PayloadOptions implements Parcelable {

    public static final Parcelable.Creator<PayloadOptions> CREATOR = new Parcelable.Creator<PayloadOptions>(){
        /**
         * Creates a PayloadOptions from the parcel data.
         */
        @Override
        public PayloadOptions createFromParcel(Parcel source) {
            return new PayloadOptions(source);
        }

        /**
         * Creates an array of the given size.
         */
        @Override
        public PayloadOptions[] newArray(int size) {
            return new PayloadOptions[size];
        }
    };
    /**
     * The class declares only the Parcel constructor, so both fields always take their values from
     * the parcel, not from these initializers.
     */
    private boolean mEnableOnRestrict = false;
    private int mRfcommClassType = 0;

    public PayloadOptions(Parcel in) {
        // Any nonzero byte reads as true. writeToParcel emits exactly 1 or 0, so a flag that is
        // written and read back keeps its value.
        mEnableOnRestrict = (in.readByte() != 0);
        mRfcommClassType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("PayloadOptions{")
                .append("mEnableOnRestrict=").append(mEnableOnRestrict)
                .append("mRfcommClassType=").append(mRfcommClassType)
                .append("}");
        return stringBuilder.toString();
    }

    /**
     * Serializes this object into the parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The byte must come before the int. Swapping these writes would make the constructor read
        // the class type from the flag's slot.
        out.writeByte((byte) (mEnableOnRestrict ? 1 : 0));
        out.writeInt(mRfcommClassType);
    }
}
