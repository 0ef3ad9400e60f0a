/*
 * DeviceFilter holds three matching flags (same account, same group, same no-group) and a
 * medium-type int. Each flag travels as one byte, 1 or 0, followed by the int. The sole
 * constructor and writeToParcel share this four-field order. Since the only constructor reads from
 * a Parcel, every value comes from unparceling.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Device Filter class.
 */
public class DeviceFilter implements Parcelable {
    private boolean sameAccount;
    private boolean sameGroup;
    private boolean sameNoGroup;
    private int mediumTypes = 0;


    public DeviceFilter(Parcel in) {
        // A nonzero byte means true, so a writer sending 2 would also read as true here.
        this.sameAccount = in.readByte() != 0;
        this.sameGroup = in.readByte() != 0;
        this.sameNoGroup = in.readByte() != 0;
        // Overwrites the field's initial 0 with the parceled value.
        this.mediumTypes = in.readInt();
    }

    public static final Creator<DeviceFilter> CREATOR = new Creator<DeviceFilter>()
    {
        @Override
        public DeviceFilter createFromParcel(Parcel in) {
            return new DeviceFilter(in);
        }

        @Override
        public DeviceFilter[] newArray(int size) {
            return new DeviceFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DeviceFilter {" +
                "mMediumTypes=" + this.mediumTypes +
                ", mSameAccount=" + this.sameAccount +
                ", mSameGroup=" + this.sameGroup +
                ", mSameNoGroup=" + this.sameNoGroup +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must stay aligned with the constructor: three flag bytes, then the medium
        // types.
        dest.writeByte((byte) (sameAccount ? 1:0));
        dest.writeByte((byte) (sameGroup ? 1:0));
        dest.writeByte((byte) (sameNoGroup ? 1:0));
        dest.writeInt(mediumTypes);
    }
}
