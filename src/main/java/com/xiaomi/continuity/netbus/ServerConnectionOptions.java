/*
 * Transports three server-side connection settings over a Parcel as int, byte, int. The private
 * constructor reads medium type, confirm flag and trust level in exactly the order writeToParcel
 * writes them. Instances are created only through CREATOR.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Server connection options.
 */
public final class ServerConnectionOptions implements Parcelable {
    public static final Parcelable.Creator<ServerConnectionOptions> CREATOR = new Parcelable.Creator<ServerConnectionOptions>() {
        /**
         * Creates a ServerConnectionOptions from the parcel data.
         */
        @Override
        public ServerConnectionOptions createFromParcel(Parcel source) {
            return new ServerConnectionOptions(source);
        }

        /**
         * Creates an array of the given size.
         */
        @Override
        public ServerConnectionOptions[] newArray(int size) {
            return new ServerConnectionOptions[size];
        }
    };
    private int mMediumType;
    private boolean mConfirm;
    private int mTrustLevel;

    private ServerConnectionOptions(Parcel source) {
        mMediumType = source.readInt();
        // A nonzero byte reads as true and the writer emits 1 or 0. A byte of 2 from another
        // writer still reads true but is written back as 1.
        mConfirm = source.readByte() != 0;
        mTrustLevel = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ServerConnectionOptions{")
                .append("mMediumType=").append(mMediumType)
                .append(", mConfirm=").append(mConfirm)
                .append(", mTrustLevel=").append(mTrustLevel)
                .append("}");
        return stringBuilder.toString();
    }

    /**
     * Serializes this object into the parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must stay mMediumType, mConfirm, mTrustLevel. Inserting a field anywhere but
        // the end shifts the constructor's later reads, so the confirm flag would be read from the
        // wrong slot.
        out.writeInt(mMediumType);
        out.writeByte((byte) (mConfirm ? 1 : 0));
        out.writeInt(mTrustLevel);
    }
}
