/*
 * Parcelable holder for a single Bundle of return values, stored under the public key constants.
 * It is written as a length-prefixed block: version int, then the bundle. The reader jumps to the
 * end of the block, so a newer writer can append fields that an older reader skips.
 */
package com.xiaomi.continuity.channel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.util2.ParcelBlockWriter;

public class ReturnValueWrapper implements Parcelable {

    public static final String KEY_MEDIUM_TYPE = "key_medium_type";
    public static final String KEY_ERROR       = "key_err_code";
    public static final String KEY_INT_VALUE   = "key_int_value";

    public static final String KEY_OBJ_VALUE   = "key_obj_value";




    /**
     * Reads the length, remembers where the block starts, reads the version and bundle, then seeks
     * to start plus length; with length 40 at position 100 the parcel resumes at 140 whatever was
     * read.
     */
    public static final Creator<ReturnValueWrapper> CREATOR = new Creator<ReturnValueWrapper>() {
        @Override
        public ReturnValueWrapper createFromParcel(Parcel in) {
            int lenWritten = in.readInt();
            int startPos = in.dataPosition();
            int version = in.readInt();
            ReturnValueWrapper wrapper = new ReturnValueWrapper(in, version);

            in.setDataPosition(startPos + lenWritten);
            return wrapper;
        }

        @Override
        public ReturnValueWrapper[] newArray(int size) {
            return new ReturnValueWrapper[size];
        }
    };

    private final Bundle bundle;

    /**
     * The caller has already consumed the version int; this constructor reads only the bundle.
     */
    public ReturnValueWrapper(Parcel in, int version) {
        bundle = in.readBundle();

    }

    private void writeBundleTo(Parcel out, Parcel target, int flags) {

        // Version 0 is written first because the CREATOR reads a version int before the bundle.
        final int currentVer = 0;
        out.writeInt(currentVer);

        out.writeBundle(bundle);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // The CREATOR expects an int length before the block, so the body is written through
        // ParcelBlockWriter.writeWithLength.
        ParcelBlockWriter.writeWithLength(out,flags, (target, blockFlags) -> writeBundleTo(out,target,blockFlags));
    }
}
