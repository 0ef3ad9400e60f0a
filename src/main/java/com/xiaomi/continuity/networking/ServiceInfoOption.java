/*
 * Parcelable holding one syncCloud flag, read from a block whose leading size lets the reader jump
 * past any bytes it does not consume.
 */
package com.xiaomi.continuity.networking;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.ParcelBlockWriter;

public class ServiceInfoOption implements Parcelable {
    private boolean syncCloud;

    public ServiceInfoOption(Parcel in, int blockLen) {
        this.syncCloud = false;
        // Any non-zero byte reads as true; blockLen is not used.
        this.syncCloud = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ServiceInfoOption{syncCloud=" + this.syncCloud + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int fl) {
        ParcelBlockWriter.writeWithLength(parcel, fl, (dest, flags) -> {
            this.writeFields(parcel, dest, flags);
        });
    }

    private void writeFields(Parcel parcel, Parcel dest, int flags) {
        // createFromParcel reads an int before the flag byte, matching this leading 0.
        parcel.writeInt(0);
        parcel.writeByte(this.syncCloud ? (byte)1 : (byte)0);
    }

    public static final Parcelable.Creator<ServiceInfoOption> CREATOR = new Parcelable.Creator<ServiceInfoOption>() {
        public ServiceInfoOption createFromParcel(Parcel source) {
            // block is prefixed with its total size; skip to its end after reading
            int blockEnd = source.readInt();
            int blockStart = source.dataPosition();
            int blockLen = source.readInt();
            ServiceInfoOption ret = new ServiceInfoOption(source, blockLen);
            // The position jumps to the block's end, measured from just after the size int. A size
            // of 8 read at offset 100 leaves the position at 104 + 8 = 112, whatever the
            // constructor consumed.
            source.setDataPosition(blockStart + blockEnd);
            return ret;
        }

        @Override
        public ServiceInfoOption[] newArray(int size) {
            return new ServiceInfoOption[size];
        }
    };
}
