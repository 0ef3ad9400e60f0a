/*
 * Pairs a SIM index with a PlainPhoneNumber and carries both through a Parcel, nesting the
 * number's own parcel form inside this one.
 */
package com.xiaomi.phonenum.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SimPhoneInfo implements Parcelable {

    public final int simIndex;
    public final PlainPhoneNumber plainPhoneNumber;

    public SimPhoneInfo(int simIndex, PlainPhoneNumber plainPhoneNumber) {
        this.simIndex = simIndex;
        this.plainPhoneNumber = plainPhoneNumber;
    }

    protected SimPhoneInfo(Parcel in) {
        this.simIndex = in.readInt();
        // Uses PlainPhoneNumber's class loader so the nested object's CREATOR can be found. The
        // read order mirrors writeToParcel, with the index first.
        this.plainPhoneNumber = in.readParcelable(PlainPhoneNumber.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.simIndex);
        // Passes the caller's flags on to the nested number's writeToParcel.
        dest.writeParcelable(this.plainPhoneNumber, flags);
    }

    public static final Creator<SimPhoneInfo> CREATOR = new Creator<SimPhoneInfo>() {
        @Override
        public SimPhoneInfo createFromParcel(Parcel in) {
            return new SimPhoneInfo(in);
        }

        @Override
        public SimPhoneInfo[] newArray(int size) {
            return new SimPhoneInfo[size];
        }
    };
}
