/*
 * Parcelable server option holding one trust level, written and read as a single int.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerChannelOptions implements Parcelable {

    private final int mTrustLevel;

    public ServerChannelOptions(int trustLevel) {
        this.mTrustLevel = trustLevel;
    }

    public int getTrustLevel() {
        return mTrustLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTrustLevel);
    }

    public static final Creator<ServerChannelOptions> CREATOR = new Creator<ServerChannelOptions>() {
        @Override
        public ServerChannelOptions createFromParcel(Parcel in) {
            // Reads the single int in the same order writeToParcel writes it.
            return new ServerChannelOptions(in.readInt());
        }

        @Override
        public ServerChannelOptions[] newArray(int size) {
            return new ServerChannelOptions[size];
        }
    };
}
