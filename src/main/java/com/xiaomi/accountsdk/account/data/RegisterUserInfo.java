package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the server tells about a phone number whose SMS code was just checked: whether an account
 * uses it, that account's public face, and the ticket token that signs in or registers with it.
 * A page hands it on to the next one in its arguments.
 */
public class RegisterUserInfo implements Parcelable {
    public enum RegisterStatus {
        STATUS_NOT_REGISTERED,
        STATUS_REGISTERED_NOT_RECYCLED,
        STATUS_USED_POSSIBLY_RECYCLED
    }

    public final RegisterStatus status;
    public final boolean needCheckRecycled;
    public final String userId;
    public final String userName;
    public final String maskedUserId;
    public final String avatarAddress;
    public final String phone;
    public final String ticketToken;
    public final boolean registerPwd;
    /** Whether the user is asked if a possibly recycled number's account is theirs. */
    public final boolean needUserConfirm;
    /** The name the account shows: its user name, else its masked user id. */
    public final String displayName;

    public RegisterUserInfo(RegisterStatus status, boolean needCheckRecycled, String userId, String userName, String maskedUserId,
                            String avatarAddress, String phone, String ticketToken, boolean registerPwd) {
        this(status, needCheckRecycled, userId, userName, maskedUserId, avatarAddress, phone, ticketToken, registerPwd, false);
    }

    public RegisterUserInfo(RegisterStatus status, boolean needCheckRecycled, String userId, String userName, String maskedUserId,
                            String avatarAddress, String phone, String ticketToken, boolean registerPwd, boolean needUserConfirm) {
        this.status = status;
        this.needCheckRecycled = needCheckRecycled;
        this.userId = userId;
        this.userName = userName;
        this.maskedUserId = maskedUserId;
        this.avatarAddress = avatarAddress;
        this.phone = phone;
        this.ticketToken = ticketToken;
        this.registerPwd = registerPwd;
        this.needUserConfirm = needUserConfirm;
        this.displayName = userName != null && !userName.isEmpty() ? userName : maskedUserId;
    }

    protected RegisterUserInfo(Parcel in) {
        this(RegisterStatus.valueOf(in.readString()), in.readInt() != 0, in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readInt() != 0, in.readInt() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status.name());
        dest.writeInt(needCheckRecycled ? 1 : 0);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(maskedUserId);
        dest.writeString(avatarAddress);
        dest.writeString(phone);
        dest.writeString(ticketToken);
        dest.writeInt(registerPwd ? 1 : 0);
        dest.writeInt(needUserConfirm ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RegisterUserInfo> CREATOR = new Creator<RegisterUserInfo>() {
        @Override
        public RegisterUserInfo createFromParcel(Parcel in) {
            return new RegisterUserInfo(in);
        }

        @Override
        public RegisterUserInfo[] newArray(int size) {
            return new RegisterUserInfo[size];
        }
    };
}
