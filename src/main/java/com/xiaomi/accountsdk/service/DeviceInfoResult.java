package com.xiaomi.accountsdk.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device information the account service gives another app ({@link #deviceInfo}), or why it
 * could not.
 */
public class DeviceInfoResult implements Parcelable {

    public enum ErrorCode {
        ERROR_NONE,
        ERROR_UNKNOWN,
        ERROR_APP_PERMISSION_FORBIDDEN,
        ERROR_QUERY_TOO_FREQUENTLY,
        ERROR_TIME_OUT,
        ERROR_EXECUTION_EXCEPTION
    }

    public final Bundle deviceInfo;
    public final ErrorCode errorCode;
    public final String errorMessage;
    public final String stackTrace;

    private DeviceInfoResult(Builder builder) {
        this.deviceInfo = builder.deviceInfo;
        this.errorCode = builder.errorCode;
        this.errorMessage = builder.errorMessage;
        this.stackTrace = builder.stackTrace;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(deviceInfo);
        dest.writeInt(errorCode == null ? -1 : errorCode.ordinal());
        dest.writeString(errorMessage);
        dest.writeString(stackTrace);
    }

    public static final Creator<DeviceInfoResult> CREATOR = new Creator<DeviceInfoResult>() {
        @Override
        public DeviceInfoResult createFromParcel(Parcel in) {
            Builder builder = new Builder(in.readBundle(DeviceInfoResult.class.getClassLoader()));
            int code = in.readInt();
            return builder.setErrorCode(code < 0 ? null : ErrorCode.values()[code])
                    .setErrorMessage(in.readString()).setStackTrace(in.readString()).build();
        }

        @Override
        public DeviceInfoResult[] newArray(int size) {
            return new DeviceInfoResult[size];
        }
    };

    public static class Builder {
        private final Bundle deviceInfo;
        private ErrorCode errorCode = ErrorCode.ERROR_NONE;
        private String errorMessage;
        private String stackTrace;

        public Builder(Bundle deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        public Builder setErrorCode(ErrorCode errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder setStackTrace(String stackTrace) {
            this.stackTrace = stackTrace;
            return this;
        }

        public DeviceInfoResult build() {
            return new DeviceInfoResult(this);
        }
    }
}
