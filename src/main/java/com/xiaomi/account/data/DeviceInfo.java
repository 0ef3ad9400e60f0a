package com.xiaomi.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One device bound to the account, as the server's device list describes it. Built by
 * {@link Builder} from the server's fields; the screens read the public fields. Passed between
 * screens as a Parcelable.
 */
public class DeviceInfo implements Parcelable {
    public final String deviceId;
    public final boolean isCurrentDevice;
    public final String maskedDeviceId;
    /** The device's name; {@link #name} is the same value. */
    public final String deviceName;
    public final String name;
    /** The model name; {@link #modelName} is the same value. */
    public final String model;
    public final String modelName;
    /** The picture of the device, the dark-mode one when the server gives it. */
    public final String imageUrl;
    public final String fullImageUrl;
    public final String darkModeImageUrl;
    /** Whether Find Device is on for this device; {@link #isFindDeviceEnabled} is the same value. */
    public final boolean canFindDevice;
    public final boolean isFindDeviceEnabled;
    /** The Find Device page of this device; its commands are pages under it. */
    public final String findDeviceUrl;
    /** The last sign-in date (the list's status line) and date and time (the detail screen). */
    public final String description;
    public final String loginTime;
    /** Set when the device is marked as one that needs the user's attention. */
    public final boolean warning;
    /** Unbinding first shows the server's notice: title, message and its two buttons. */
    public final boolean hasUnbindNotice;
    public final boolean canUnbind;
    public final String noticeTitle;
    public final String noticeMessage;
    public final String noticeConfirmText;
    public final String noticeCancelText;

    private DeviceInfo(Builder b) {
        deviceId = b.deviceId;
        isCurrentDevice = b.isCurrentDevice;
        maskedDeviceId = b.deviceIdMask;
        deviceName = b.deviceName;
        name = b.deviceName;
        model = b.modelName;
        modelName = b.modelName;
        fullImageUrl = b.fullImageUrl;
        darkModeImageUrl = b.darkModeImageUrl;
        imageUrl = b.darkModeImageUrl != null ? b.darkModeImageUrl : b.fullImageUrl;
        canFindDevice = b.micloudFind;
        isFindDeviceEnabled = b.micloudFind;
        findDeviceUrl = b.urlParam;
        description = b.loginDate;
        loginTime = b.loginDateTime;
        warning = b.warning;
        hasUnbindNotice = b.needConfirm;
        canUnbind = b.supportDelete;
        noticeTitle = b.deleteTitle;
        noticeMessage = b.deleteContent;
        noticeConfirmText = b.deletePostBtn;
        noticeCancelText = b.deleteCancelBtn;
    }

    public static class Builder {
        private String deviceId;
        private boolean isCurrentDevice;
        private String deviceIdMask;
        private String deviceName;
        private String modelName;
        private String darkModeImageUrl;
        private boolean micloudFind;
        private String urlParam;
        private String fullImageUrl;
        private String loginDate;
        private String loginDateTime;
        private boolean warning;
        private boolean needConfirm;
        private boolean supportDelete = true;
        private String deleteTitle;
        private String deleteContent;
        private String deletePostBtn;
        private String deleteCancelBtn;

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setIsCurrentDevice(boolean isCurrentDevice) {
            this.isCurrentDevice = isCurrentDevice;
            return this;
        }

        public Builder setDeviceIdMask(String deviceIdMask) {
            this.deviceIdMask = deviceIdMask;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setModelName(String modelName) {
            this.modelName = modelName;
            return this;
        }

        public Builder setDarkModeImageUrl(String darkModeImageUrl) {
            this.darkModeImageUrl = darkModeImageUrl;
            return this;
        }

        public Builder setMicloudFind(boolean micloudFind) {
            this.micloudFind = micloudFind;
            return this;
        }

        public Builder setUrlParam(String urlParam) {
            this.urlParam = urlParam;
            return this;
        }

        public Builder setFullImageUrl(String fullImageUrl) {
            this.fullImageUrl = fullImageUrl;
            return this;
        }

        public Builder setLoginDate(String loginDate) {
            this.loginDate = loginDate;
            return this;
        }

        public Builder setLoginDateTime(String loginDateTime) {
            this.loginDateTime = loginDateTime;
            return this;
        }

        public Builder setNeedConfirm(boolean needConfirm) {
            this.needConfirm = needConfirm;
            return this;
        }

        public Builder setSupportDelete(boolean supportDelete) {
            this.supportDelete = supportDelete;
            return this;
        }

        public Builder setDeleteTitle(String deleteTitle) {
            this.deleteTitle = deleteTitle;
            return this;
        }

        public Builder setDeleteContent(String deleteContent) {
            this.deleteContent = deleteContent;
            return this;
        }

        public Builder setDeletePostBtn(String deletePostBtn) {
            this.deletePostBtn = deletePostBtn;
            return this;
        }

        public Builder setDeleteCancelBtn(String deleteCancelBtn) {
            this.deleteCancelBtn = deleteCancelBtn;
            return this;
        }

        public DeviceInfo build() {
            return new DeviceInfo(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeInt(isCurrentDevice ? 1 : 0);
        dest.writeString(maskedDeviceId);
        dest.writeString(deviceName);
        dest.writeString(model);
        dest.writeString(darkModeImageUrl);
        dest.writeInt(canFindDevice ? 1 : 0);
        dest.writeString(findDeviceUrl);
        dest.writeString(fullImageUrl);
        dest.writeString(description);
        dest.writeString(loginTime);
        dest.writeInt(warning ? 1 : 0);
        dest.writeInt(hasUnbindNotice ? 1 : 0);
        dest.writeInt(canUnbind ? 1 : 0);
        dest.writeString(noticeTitle);
        dest.writeString(noticeMessage);
        dest.writeString(noticeConfirmText);
        dest.writeString(noticeCancelText);
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            Builder b = new Builder()
                    .setDeviceId(in.readString())
                    .setIsCurrentDevice(in.readInt() != 0)
                    .setDeviceIdMask(in.readString())
                    .setDeviceName(in.readString())
                    .setModelName(in.readString())
                    .setDarkModeImageUrl(in.readString())
                    .setMicloudFind(in.readInt() != 0)
                    .setUrlParam(in.readString())
                    .setFullImageUrl(in.readString())
                    .setLoginDate(in.readString())
                    .setLoginDateTime(in.readString());
            b.warning = in.readInt() != 0;
            return b.setNeedConfirm(in.readInt() != 0)
                    .setSupportDelete(in.readInt() != 0)
                    .setDeleteTitle(in.readString())
                    .setDeleteContent(in.readString())
                    .setDeletePostBtn(in.readString())
                    .setDeleteCancelBtn(in.readString())
                    .build();
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
