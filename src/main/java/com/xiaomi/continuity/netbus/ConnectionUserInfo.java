/*
 * ConnectionUserInfo is a Parcelable pair of an accept code and opaque private bytes, created only
 * by unparceling through CREATOR. The private constructor reads the int and then the byte array,
 * matching the order writeToParcel writes them. A null array round-trips as null, and a non-null
 * one keeps its length and contents.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ConnectionUserInfo implements Parcelable {
    /**
     * Accept code.
     *
     */
    private int acceptCode;

    /**
     * Private data.
     *
     */
    private byte[] privateData;

    public static final Creator<ConnectionUserInfo> CREATOR = new Creator<ConnectionUserInfo>() {
        @Override
        public ConnectionUserInfo createFromParcel(Parcel in) {
            return new ConnectionUserInfo(in);
        }

        @Override
        public ConnectionUserInfo[] newArray(int size) {
            return new ConnectionUserInfo[size];
        }
    };

    private ConnectionUserInfo(Parcel in) {
        acceptCode = in.readInt();
        privateData = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ConnectionUserInfo{" +
                "mAcceptCode=" + acceptCode +
                ", mPrivateData=" + Arrays.toString(privateData) +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(acceptCode);
        // Must follow the accept code to match the reading order in the constructor.
        dest.writeByteArray(privateData);
    }
}
