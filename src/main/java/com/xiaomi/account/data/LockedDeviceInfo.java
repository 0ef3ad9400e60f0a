/*
 * Holds one immutable entry of kind device, app or browser, created either through Builder or by
 * reading an Android Parcel. Builder takes name and type up front, and every other field stays
 * null or false unless its setter is called before build. writeToParcel and the Parcel constructor
 * form a pair that must write and read the same seven values in the same order. LockedDeviceType
 * keeps a string value for each constant, used to look up a constant by string.
 */
package com.xiaomi.account.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LockedDeviceInfo implements Parcelable {

    /**
     * Lets Android rebuild instances and arrays when a Parcel is unpacked; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Creator<LockedDeviceInfo> CREATOR = new Creator<LockedDeviceInfo>() {
        @Override
        public LockedDeviceInfo createFromParcel(Parcel source) {
            return new LockedDeviceInfo(source);
        }

        @Override
        public LockedDeviceInfo[] newArray(int size) {
            return new LockedDeviceInfo[size];
        }
    };

    private final LockedDeviceType type;
    private final String name;
    private final String modelName;
    private final String createDate;
    private final String deviceId;
    private final boolean isCurrentDevice;
    private final String userSpaceId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type goes out as its ordinal, so type must be non-null here, and reordering the
        // LockedDeviceType constants would change which type an int reads back as.
        dest.writeInt(type.ordinal());
        dest.writeString(name);
        dest.writeString(modelName);
        dest.writeString(createDate);
        dest.writeString(deviceId);
        // Parcel has no boolean write here, so the flag travels as 1 or 0.
        dest.writeInt(isCurrentDevice ? 1 : 0);
        dest.writeString(userSpaceId);
    }

    /**
     * Reads must mirror writeToParcel exactly: type, name, model name, create date, device id,
     * flag, user space id; a mismatch shifts every later field.
     */
    public LockedDeviceInfo(Parcel source) {
        // An int outside 0 to 2 throws ArrayIndexOutOfBoundsException rather than yielding null.
        type = LockedDeviceType.values()[source.readInt()];
        name = source.readString();
        modelName = source.readString();
        createDate = source.readString();
        deviceId = source.readString();
        // Any non-zero int reads as true, matching the 1 written for true.
        isCurrentDevice = source.readInt() != 0;
        userSpaceId = source.readString();
    }

    private LockedDeviceInfo(Builder builder) {
        type = builder.type;
        name = builder.name;
        modelName = builder.modelName;
        createDate = builder.createDate;
        deviceId = builder.deviceId;
        isCurrentDevice = builder.isCurrentDevice;
        userSpaceId = builder.userSpaceId;
    }

    public LockedDeviceType type() {
        return type;
    }

    public String deviceId() {
        return deviceId;
    }

    public String createDate() {
        return createDate;
    }

    public String name() {
        return name;
    }

    public String modelName() {
        return modelName;
    }

    public boolean isCurrentDevice() {
        return isCurrentDevice;
    }

    public String userSpaceId() {
        return userSpaceId;
    }

    public static class Builder {
        private final String name;
        private final LockedDeviceType type;
        private String modelName;
        private String createDate;
        private String deviceId;
        private boolean isCurrentDevice;
        private String userSpaceId;

        /**
         * Only name and type are required; the other fields keep Java defaults (null, false) until
         * set.
         */
        public Builder(String name, LockedDeviceType type) {
            this.name = name;
            this.type = type;
        }

        public Builder setModelName(String modelName) {
            this.modelName = modelName;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setCreateDate(String createDate) {
            this.createDate = createDate;
            return this;
        }

        public Builder setIsCurrentDevice(boolean isCurrentDevice) {
            this.isCurrentDevice = isCurrentDevice;
            return this;
        }

        public Builder setUserSpaceId(String userSpaceId) {
            this.userSpaceId = userSpaceId;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so later setter
         * calls do not alter objects already built.
         */
        public LockedDeviceInfo build() {
            return new LockedDeviceInfo(this);
        }
    }

    public enum LockedDeviceType {
        /**
         * The strings serve only fromStringValue; parcelling uses ordinals instead.
         */
        DEVICE("device"), APP("app"), BROWSER("browser");
        private final String value;

        private LockedDeviceType(String value) {
            this.value = value;
        }

        /**
         * Scans every constant and returns the one whose value equals the target, or null when
         * none does. For example "app" gives APP, while "App" or null gives null, because equals
         * is case-sensitive.
         */
        public static LockedDeviceType fromStringValue(String targetValue) {
            LockedDeviceType type = null;
            for (LockedDeviceType item: LockedDeviceType.values()) {
                if (item.value.equals(targetValue)) {
                    type = item;
                }
            }
            return type;
        }
    }
}
