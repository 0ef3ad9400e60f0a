/*
 * Holds a device id, an int of connection medium types and one QoS Bundle per medium, built
 * through Builder and sent across a Parcel as a length-prefixed block. The per-medium bundles sit
 * in one outer Bundle under keys made from the "medium-" prefix and the medium number, so
 * addQosInfo and getQosInfo share one key scheme. CREATOR reads the block length, then decodes the
 * version, id, medium types and outer bundle in that order, then moves to the block end.
 */
package com.xiaomi.continuity.netbus;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.util2.BitMaskUtils;
import app.util2.ParcelBlockWriter;

import com.xiaomi.continuity.netbus.utils.Log;

import java.util.Set;

public final class DeviceQosInfo implements Parcelable {
    private String mDeviceId = "";
    private int mConnMediumTypes = 0;
    private Bundle mQosInfoList = null;

    public static final String KEY_QOS_TRANS_RTT_AVG = "transferRttAvg";
    public static final String KEY_QOS_TRANS_RTT_MIN = "transferRttMin";
    public static final String KEY_QOS_TRANS_RTT_MAX = "transferRttMax";
    public static final String KEY_QOS_TRANS_RTT_WEIGHT_RTT = "transferRttWeight";
    public static final String KEY_QOS_TRANS_RTT_JITTER = "transferJitter";

    private DeviceQosInfo() {
        mQosInfoList = new Bundle();
    }

    /**
     * Prefix of the outer bundle's keys: medium 3 is stored under "medium-3".
     */
    private static final String KYE_HDR = "medium-";
    /**
     * Renders one medium's bundle as "{ k=v ... }", or returns "" when no bundle is stored for
     * that medium.
     */
    private String getQosInfoStr(int medium) {
        Bundle qosInfo = getQosInfo(medium);
        if (qosInfo == null) {
            return "";
        }
        StringBuilder qosInfoStr = new StringBuilder(64);
        qosInfoStr.append("{");
        for (String key : qosInfo.keySet()) {
            qosInfoStr.append(" ").append(key).append("=").append(qosInfo.get(key));
        }
        qosInfoStr.append(" }");
        return qosInfoStr.toString();
    }

    @Override
    public String toString() {
        StringBuilder id = new StringBuilder("DeviceInfo@");
        id.append(this.hashCode());

        StringBuilder deviceInfo = new StringBuilder();
        deviceInfo.append(id);
        deviceInfo.append("{mDeviceId=");
        deviceInfo.append(mDeviceId);
        deviceInfo.append(" mConnMediumTypes=");
        deviceInfo.append(mConnMediumTypes);
        // BitMaskUtils calls back with a medium as a Long, and each call appends "medium[n]=" plus
        // that medium's QoS string; the 0 returned only satisfies the callback's type, since the
        // summed result is discarded.
        BitMaskUtils.sumOverSetBits(mConnMediumTypes, ((Long medium) -> {
            deviceInfo.append(" medium[").append(medium.intValue()).append("]=");
            deviceInfo.append(getQosInfoStr(medium.intValue()));
            return 0;
        }));
        return deviceInfo.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private static final int VERSION = 0;

    private DeviceQosInfo(Parcel parcel) {
        // version
        parcel.readInt();
        mDeviceId = parcel.readString();
        mConnMediumTypes = parcel.readInt();
        mQosInfoList = parcel.readBundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelBlockWriter.writeWithLength(dest, flags, (subDest, subFlags) -> {
            // Field order here must match the parcel constructor: version, id, medium types, outer
            // bundle.
            dest.writeInt(VERSION);
            dest.writeString(mDeviceId);
            dest.writeInt(mConnMediumTypes);
            dest.writeBundle(mQosInfoList);
        });
    }

    public static final Creator<DeviceQosInfo> CREATOR = new Creator<DeviceQosInfo>() {
        public DeviceQosInfo createFromParcel(Parcel in) {
            int blockLen = in.readInt();
            int startPos = in.dataPosition();
            try {
                return new DeviceQosInfo(in);
            } finally {
                // The finally block moves the position to the block end even when decoding throws,
                // and it skips any bytes the constructor did not read.
                in.setDataPosition(startPos + blockLen);
            }
        }

        public DeviceQosInfo[] newArray(int size) {
            return new DeviceQosInfo[size];
        }
    };

    public int getConnectMediumTypes() {
        return mConnMediumTypes;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public Bundle getQosInfo(int medium) {
        return mQosInfoList.getBundle(KYE_HDR + medium);
    }

    /**
     * Replaces any bundle already stored for this medium; a second call with the same medium keeps
     * only the newer bundle.
     */
    public void addQosInfo(int medium, Bundle info) {
        String key = KYE_HDR + medium;
        this.mQosInfoList.remove(key);
        this.mQosInfoList.putBundle(key, info);
    }

    public static class Builder {
        /**
         * build() returns this very instance, so setters called after build() still change the
         * object already returned.
         */
        private final DeviceQosInfo mQosInfo = new DeviceQosInfo();

        public Builder setDeviceId(String deviceId) {
            mQosInfo.mDeviceId = deviceId;
            return this;
        }

        public Builder setConnectMediumTypes(int mediumTypes) {
            mQosInfo.mConnMediumTypes = mediumTypes;
            return this;
        }

        public Builder setMediumQosInfo(int medium, Bundle info) {
            mQosInfo.addQosInfo(medium, info);
            // When debug logging is on, the new bundle's entries are logged as "key=value; " pairs
            // at warning level.
            if (Log.isDebug()) {
                Set<String> keyset = info.keySet();
                StringBuilder qosInfoStr = new StringBuilder();
                qosInfoStr.append("setMediumQosInfo medium:").append(medium).append(" {");
                for (String key : keyset) {
                    qosInfoStr.append(key).append("=").append(info.get(key)).append("; ");
                }
                qosInfoStr.append("}");
                Log.w(DeviceQosInfo.class.getSimpleName(), qosInfoStr.toString());
            }
            return this;
        }

        public DeviceQosInfo build() {
            return mQosInfo;
        }
    }
}
