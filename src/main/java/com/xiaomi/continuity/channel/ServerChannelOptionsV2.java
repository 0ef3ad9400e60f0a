/*
 * Versioned server options: a trust level plus an optional Bundle of extra values, built directly
 * or from the V1 ServerChannelOptions. It parcels as a length-prefixed block holding version,
 * trust level and bundle; the CREATOR reads the length and version, builds the object, then seeks
 * past the block so readers tolerate trailing fields. toServerChannelOptions converts back to V1
 * but drops the optional values.
 */
package com.xiaomi.continuity.channel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.util2.ParcelBlockWriter;

public class ServerChannelOptionsV2 implements Parcelable {
    /**
     * Version written at the start of every block; the reader receives it but the parcel
     * constructor does not use it.
     */
    private static final int localVer = 0;

    private final int trustLevel;

    /**
     * Not final, because setOptionalValues replaces it and getOptionalValues fills it lazily.
     */
    private Bundle optionalValues;

    public ServerChannelOptionsV2(int trustLevel) {
        this.trustLevel = trustLevel;
        this.optionalValues = null;
    }

    public ServerChannelOptionsV2(ServerChannelOptions options) {
        // A null V1 options object falls back to trust level 16.
        this(options == null ? 16 : options.getTrustLevel());
    }

    public int getTrustLevel() {
        return trustLevel;
    }

    /**
     * Returns this so calls can be chained; passing null clears the values.
     */
    public ServerChannelOptionsV2 setOptionalValues(Bundle optionalValues) {
        this.optionalValues = optionalValues;
        return this;
    }

    public Bundle getOptionalValues() {
        // Creates an empty bundle on first access, so this getter never returns null; after the
        // call toString shows a size of 0 instead of omitting the field.
        if (optionalValues == null) {
            optionalValues = new Bundle();
        }
        return optionalValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Block layout after the length: version, trust level, then the bundle, which may be null.
        ParcelBlockWriter.writeWithLength(dest,flags, (target, bundleFlags) -> {
            dest.writeInt(localVer);
            dest.writeInt(trustLevel);
            dest.writeBundle(optionalValues);
        });
    }

    public static final Creator<ServerChannelOptionsV2> CREATOR = new Creator<ServerChannelOptionsV2>() {
        @Override
        public ServerChannelOptionsV2 createFromParcel(Parcel in) {
            int lenWritten = in.readInt();
            int startPos = in.dataPosition();
            // The version is read here so the parcel constructor starts at the trust level.
            int version = in.readInt();
            ServerChannelOptionsV2 wrapper = new ServerChannelOptionsV2(in, version);

            // Seeks to the block end regardless of how much the constructor read.
            in.setDataPosition(startPos + lenWritten);
            return wrapper;
        }

        @Override
        public ServerChannelOptionsV2[] newArray(int size) {
            return new ServerChannelOptionsV2[size];
        }
    };
    public ServerChannelOptionsV2(Parcel in, int version) {
        this.trustLevel = in.readInt();

        // Uses this class's loader to rebuild the bundle's contents.
        this.optionalValues = in.readBundle(this.getClass().getClassLoader());
    }

    public ServerChannelOptions toServerChannelOptions() {
        // Conversion keeps only the trust level; optional values are lost.
        return new ServerChannelOptions(trustLevel);
    }

    @Override
    public String toString() {
        // Prints the bundle size, not its contents, and omits it when the bundle is null.
        return "ChannelOptions{" +
                "trustLevel=" + trustLevel +
                (optionalValues != null ? ", optionalValues=" + optionalValues.size() : "") +
                '}';
    }
}
