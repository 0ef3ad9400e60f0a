/*
 * Carries the outcome of inviting a member (channel, status, error text and invite message) and
 * moves it between Android processes as a Parcelable. Callers assemble it with Builder, whose
 * build passes its fields to the private constructor. writeToParcel and the Parcel constructor
 * must keep the same four-string order.
 */
package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

import invite.InviteChannel;
import invite.InviteStatus;

public class InvitedMemberResult implements Parcelable {

    public InviteChannel type;
    public InviteStatus status;
    public String errMsg;
    public String inviteMsg;

    private InvitedMemberResult(InviteChannel type, InviteStatus status, InviteError errMsg, String inviteMsg) {
        this.type = type;
        this.status = status;
        // String.valueOf stores the enum constant's name, for example INVITE_EXCEED rather than
        // its code 1003 or its message, and a null error becomes the text "null".
        this.errMsg = String.valueOf(errMsg);
        this.inviteMsg = inviteMsg;
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them. Type and status must have been
     * written from non-null values, because valueOf accepts only an existing constant name.
     */
    public InvitedMemberResult(Parcel in) {
        type = InviteChannel.valueOf(in.readString());
        status = InviteStatus.valueOf(in.readString());
        errMsg = in.readString();
        inviteMsg = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        return "InviteMemberResult{" +
                "type:" + type +
                ", status:" + status +
                ", errMsg:" + errMsg +
                ", inviteMsg:" + inviteMsg + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums travel as their constant names, which the Parcel constructor turns back into
        // constants with valueOf.
        dest.writeString(String.valueOf(type));
        dest.writeString(String.valueOf(status));
        dest.writeString(errMsg);
        dest.writeString(inviteMsg);
    }

    public static final Parcelable.Creator<InvitedMemberResult> CREATOR
            = new Parcelable.Creator<InvitedMemberResult>() {
        public InvitedMemberResult createFromParcel(Parcel in) {
            return new InvitedMemberResult(in);
        }

        public InvitedMemberResult[] newArray(int size) {
            return new InvitedMemberResult[size];
        }
    };

    /**
     * Any field left unset reaches the constructor as null.
     */
    public static class Builder {
        private InviteChannel type;
        private InviteStatus status;
        private InviteError error;
        private String inviteMsg;

        public InvitedMemberResult build() {
            return new InvitedMemberResult(type, status, error, inviteMsg);
        }

        public Builder setError(InviteError error) {
            this.error = error;
            return this;
        }

        public Builder setInviteMsg(String inviteMsg) {
            this.inviteMsg = inviteMsg;
            return this;
        }

        public Builder setType(InviteChannel type) {
            this.type = type;
            return this;
        }

        public Builder setStatus(InviteStatus status) {
            this.status = status;
            return this;
        }
    }

    /**
     * Each constant pairs a numeric code from 1001 to 1005 with readable text, but a result keeps
     * only the constant name.
     */
    public enum InviteError {

        NOT_SUPPORT(1001, "not support invite"),
        INVITE_TOO_FREQUENTLY(1002, "invite too frequently"),
        INVITE_EXCEED(1003, "invite number exceed"),
        INVITE_NEED_ORGANIZER(1004, "need organizer to invite"),
        OVERSEAS_ACCOUNT(1005, "overseas account not supported");

        public final int code;
        public final String message;

        InviteError(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
