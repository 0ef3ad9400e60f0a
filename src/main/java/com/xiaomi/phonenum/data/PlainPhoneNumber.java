/*
 * Holds a subscription id and its phone number as an immutable value that Android can flatten into
 * a Parcel and rebuild through CREATOR. The Getter interface lets callers fetch an array of these
 * for a context and a source flag.
 */
package com.xiaomi.phonenum.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.phonenum.procedure.AccountPhoneNumberSourceFlag;

public class PlainPhoneNumber implements Parcelable {

    public final int subId;
    public final String phoneNumber;

    public PlainPhoneNumber(int subId, String phoneNumber) {
        this.subId = subId;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, the int first and then the string.
     * Changing one side alone would misread the parcel.
     */
    protected PlainPhoneNumber(Parcel in) {
        subId = in.readInt();
        phoneNumber = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(subId);
        dest.writeString(phoneNumber);
    }

    public static final Creator<PlainPhoneNumber> CREATOR = new Creator<PlainPhoneNumber>() {
        @Override
        public PlainPhoneNumber createFromParcel(Parcel in) {
            return new PlainPhoneNumber(in);
        }

        @Override
        public PlainPhoneNumber[] newArray(int size) {
            return new PlainPhoneNumber[size];
        }
    };

    public interface Getter {

        PlainPhoneNumber[] get(Context context, AccountPhoneNumberSourceFlag flag);
    }
}
