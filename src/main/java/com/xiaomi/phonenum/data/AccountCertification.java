package com.xiaomi.phonenum.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.phonenum.procedure.AccountPhoneNumberSourceFlag;

/**
 * Proof that a SIM holds a phone number: the number's hash and an activator token that the
 * account server accepts in place of an SMS code. source tells which carrier certified it.
 */
public class AccountCertification implements Parcelable {
    public final int subId;
    public final String hashedPhoneNumber;
    public final String activatorToken;
    public final Source source;

    public AccountCertification(int subId, String hashedPhoneNumber, String activatorToken, Source source) {
        this.subId = subId;
        this.hashedPhoneNumber = hashedPhoneNumber;
        this.activatorToken = activatorToken;
        this.source = source;
    }

    protected AccountCertification(Parcel in) {
        subId = in.readInt();
        hashedPhoneNumber = in.readString();
        activatorToken = in.readString();
        source = in.readInt() == 0 ? null : new Source(in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(subId);
        dest.writeString(hashedPhoneNumber);
        dest.writeString(activatorToken);
        dest.writeInt(source == null ? 0 : 1);
        if (source != null) {
            dest.writeString(source.type);
            dest.writeString(source.link);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "AccountCertification{subId=" + subId + ", source=" + (source == null ? null : source.type) + "}";
    }

    public static final Creator<AccountCertification> CREATOR = new Creator<AccountCertification>() {
        @Override
        public AccountCertification createFromParcel(Parcel in) {
            return new AccountCertification(in);
        }

        @Override
        public AccountCertification[] newArray(int size) {
            return new AccountCertification[size];
        }
    };

    /**
     * The certifying carrier: its type name and the link to its licence.
     */
    public static class Source {
        public final String type;
        public final String link;

        public Source(String type, String link) {
            this.type = type;
            this.link = link;
        }
    }

    public interface Getter {

        AccountCertification[] get(Context context, AccountPhoneNumberSourceFlag flag);
    }
}
