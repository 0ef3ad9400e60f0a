package com.xiaomi.passport.servicetoken.data;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether the Xiaomi account is visible to the asking app, or why that could not be told.
 */
public class XmAccountVisibility implements Parcelable {

    public enum ErrorCode {
        ERROR_NONE, ERROR_NO_ACCOUNT, ERROR_NO_PERMISSION, ERROR_UNKNOWN
    }

    public final ErrorCode errorCode;
    public final String errorMsg;
    public final boolean visible;
    public final Account account;

    private XmAccountVisibility(Builder b) {
        errorCode = b.errorCode;
        errorMsg = b.errorMsg;
        visible = b.visible;
        account = b.account;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode.ordinal());
        dest.writeString(errorMsg);
        dest.writeInt(visible ? 1 : 0);
        dest.writeParcelable(account, flags);
    }

    public static final Creator<XmAccountVisibility> CREATOR = new Creator<XmAccountVisibility>() {
        @Override
        public XmAccountVisibility createFromParcel(Parcel in) {
            Builder b = new Builder(ErrorCode.values()[in.readInt()], in.readString());
            boolean visible = in.readInt() != 0;
            return b.setVisible(visible, in.readParcelable(Account.class.getClassLoader())).build();
        }

        @Override
        public XmAccountVisibility[] newArray(int size) {
            return new XmAccountVisibility[size];
        }
    };

    public static class Builder {
        private final ErrorCode errorCode;
        private final String errorMsg;
        private boolean visible;
        private Account account;

        public Builder(ErrorCode errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        public Builder setVisible(boolean visible, Account account) {
            this.visible = visible;
            this.account = account;
            return this;
        }

        public XmAccountVisibility build() {
            return new XmAccountVisibility(this);
        }
    }
}
