/*
 * Parcelable value that carries a service name, a package name and raw data bytes. The constructor
 * and writeToParcel share one wire order: string, string, byte array. equals and hashCode treat
 * null data and empty data as the same value.
 */
package com.xiaomi.continuity.networking;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

/**
 * 业务信息
 */
public class BusinessServiceInfo implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Creator<BusinessServiceInfo> CREATOR = new Creator<BusinessServiceInfo>() {
        @Override
        public BusinessServiceInfo createFromParcel(Parcel in) {
            return new BusinessServiceInfo(in);
        }

        @Override
        public BusinessServiceInfo[] newArray(int size) {
            return new BusinessServiceInfo[size];
        }
    };
    /**
     * 业务名
     */
    private String serviceName;
    /**
     * 包名
     */
    private String packageName;
    /**
     * 业务数据
     */
    private byte[] serviceData;

    /**
     * Must read fields in the same order writeToParcel writes them; reordering either side
     * corrupts the fields.
     */
    public BusinessServiceInfo(Parcel in) {
        this.serviceName = in.readString();
        this.packageName = in.readString();
        this.serviceData = in.createByteArray();
    }

    /**
     * Treats null and zero-length arrays as equal, so null compared with new byte[0] gives true.
     * Any other pair is compared element by element with Arrays.equals.
     */
    private static boolean bytesEqual(byte[] a, byte[] b) {

        if (a == b) {
            return true;
        }

        if ((a == null || a.length == 0) && (b == null || b.length == 0)) {
            return true;
        }

        return Arrays.equals(a, b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        BusinessServiceInfo that = (BusinessServiceInfo) o;
        return Objects.equals(serviceName, that.serviceName) && Objects.equals(packageName, that.packageName) && bytesEqual(serviceData, that.serviceData);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(serviceName, packageName);
        // Hashing null and empty data alike as 0 matches bytesEqual, so objects that are equal
        // always get the same hash code.
        result = 31 * result + (serviceData == null || serviceData.length == 0 ? 0 : Arrays.hashCode(serviceData));
        return result;
    }

    @Override
    public String toString() {
        return "BusinessServiceInfo{" +
                "serviceName='" + serviceName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", serviceData=" + Arrays.toString(serviceData) +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serviceName);
        dest.writeString(this.packageName);
        dest.writeByteArray(this.serviceData);
    }

}
