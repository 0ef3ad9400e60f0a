package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.ParcelBlockWriter;

public class PayloadInfo implements Parcelable {
    public static final Parcelable.Creator<PayloadInfo> CREATOR = new Parcelable.Creator<PayloadInfo>() {
        /**
         * Creates a PayloadInfo from a length-prefixed, versioned block in the parcel.
         */
        @Override
        public PayloadInfo createFromParcel(Parcel source) {
            // The block starts with its byte length, counted from just after this int, so the end
            // can be found without knowing every field.
            int totalLen = source.readInt();
            int startPos = source.dataPosition();
            int ver = source.readInt();
            PayloadInfo item = new PayloadInfo(source, ver);
            // Jumping to the block end keeps the parcel positioned for whatever follows, even when
            // a newer writer appended fields this reader does not know.
            source.setDataPosition(startPos + totalLen);
            return item;
        }

        /**
         * Creates an array of the given size.
         */
        @Override
        public PayloadInfo[] newArray(int size) {
            return new PayloadInfo[size];
        }
    };
    private static final int localVer = 0;
    private int mMsgId;

    public PayloadInfo() {
        mMsgId = 0;
    }

    /**
     * remoteVer is not consulted; the message id is always read.
     */
    public PayloadInfo(Parcel in, int remoteVer) {
        mMsgId = in.readInt();
    }

    /**
     * Set id.
     */
    static void setMsgId2(PayloadInfo payloadInfo, int msgId) {
        payloadInfo.mMsgId = msgId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMsgId() {
        return mMsgId;
    }

    @Override
    public String toString() {
        return "PayloadInfo{" + "mMsgId=" + mMsgId + '}';
    }

    /**
     * Serializes this object as a length-prefixed block.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelBlockWriter.writeWithLength(out, flags, (temp, tempFlags) -> writeFields(out, temp, tempFlags));
    }

    // Writes the version and the fields into the outer parcel.
    private void writeFields(Parcel dest, Parcel temp, int flags) {
        dest.writeInt(localVer);
        dest.writeInt(mMsgId);
    }

    /**
     * Builder for {@link PayloadInfo}.
     */
    public static class Builder {
        /**
         * build() returns this same instance every time, so a later setMsgId also changes objects
         * already built.
         */
        private final PayloadInfo mInfo = new PayloadInfo();

        /**
         * Default constructor for Builder.
         */
        public Builder() {
        }

        public PayloadInfo build() {
            return mInfo;
        }

        public Builder setMsgId(int msgId) {
            PayloadInfo.setMsgId2(mInfo, msgId);
            return this;
        }
    }
}
