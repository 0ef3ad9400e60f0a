package com.xiaomi.continuity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * The type Service name.
 */
public class ServiceName implements Parcelable {

    private String packageName;

    private String name;

    /**
     * Parse service name from string service name.
     *
     * @param serviceName the service name
     * @return the service name
     */
    public static ServiceName parse(String serviceName) {
        // Null or empty input returns null and never throws.
        if (serviceName == null || serviceName.length() == 0) {
            return null;
        }

        ServiceName result = null;
        // String.split drops trailing empty pieces, so ":" alone gives an empty array and returns
        // null. "pkg:" gives one piece and is read as a name only.
        String[] split = serviceName.split(":");
        if (split == null || split.length == 0) {
            return result;
        }

        // With a single piece, packageName stays null.
        if (split.length == 1) {
            if (split[0].contains(":")) {
                return null;
            }
            result = new ServiceName(split[0]);
        } else {
            if (!split[0].contains(":") && !split[1].contains(":")) {
                result = new ServiceName(split[0].length() == 0 ? null : split[0], split[1]);
            }
        }

        return result;
    }

    /**
     * Instantiates a new Service name.
     *
     * @param name the name
     */
    public ServiceName(String name) {
        this.name = name;
    }

    /**
     * Instantiates a new Service name.
     *
     * @param packageName the package name
     * @param name        the name
     */
    public ServiceName(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }

    /**
     * Instantiates a new Service name.
     *
     * @param in the in
     */
    public ServiceName(Parcel in) {
        // The read order must match writeToParcel: packageName first, then name.
        this.packageName = in.readString();
        this.name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR
     */
    public static final Creator<ServiceName> CREATOR = new Creator<ServiceName>() {
        @Override
        public ServiceName createFromParcel(Parcel source) {
            return new ServiceName(source);
        }

        @Override
        public ServiceName[] newArray(int size) {
            return new ServiceName[size];
        }
    };

    /**
     * Gets package name.
     *
     * @return the package name
     */
    public String getPackageName() {
        return this.packageName;
    }

    /**
     * Sets package name.
     *
     * @param packageName the package name
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * To merge string
     *
     * @return the string
     */
    public String toMergeString() {
        // A null package gives ":name". A null name is written as "null", for example "pkg:null".
        if (this.packageName == null) {
            return ":" + this.name;
        }
        return this.packageName + ":" + this.name;
    }

    @Override
    public String toString() {
        return "ServiceName{" + "packageName='" + this.packageName + '\'' + ", name='" + this.name + '\'' + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared, so an instance of a subclass never equals a plain ServiceName.
        if (o == null || getClass() != o.getClass()) return false;
        ServiceName that = (ServiceName) o;
        return Objects.equals(this.packageName, that.packageName) && Objects.equals(this.name, that.name);
    }

    @Override
    public int hashCode() {
        // The hash follows both mutable fields. Calling a setter while the instance is a key in a
        // hash-based collection makes it unreachable there.
        return Objects.hash(this.packageName, this.name);
    }
}
