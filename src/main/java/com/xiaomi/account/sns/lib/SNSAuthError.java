/*
 * Parcelable carrier for a failure that keeps only a Throwable's message and full stack trace as
 * strings, so they can be parcelled while the Throwable itself is not.
 */
package com.xiaomi.account.sns.lib;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class SNSAuthError implements Parcelable {
    public static final Parcelable.Creator<SNSAuthError> CREATOR = new Parcelable.Creator<SNSAuthError>() {
        @Override
        public SNSAuthError createFromParcel(Parcel source) {
            return new SNSAuthError(source);
        }

        @Override
        public SNSAuthError[] newArray(int size) {
            return new SNSAuthError[size];
        }
    };
    public final String errorMessage;
    public final String stackTrace;

    public SNSAuthError(Throwable t) {
        // t must be non-null; the message may be null when the throwable has none, while the stack
        // trace string is built from t.
        this.errorMessage = t.getMessage();
        this.stackTrace = Log.getStackTraceString(t);
    }

    protected SNSAuthError(Parcel parcel) {
        this.errorMessage = parcel.readString();
        this.stackTrace = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SNSAuthError{errorMessage='" + this.errorMessage + "', stackTrace='" + this.stackTrace + "'}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Field order must match the Parcel constructor: message first, then stack trace.
        parcel.writeString(this.errorMessage);
        parcel.writeString(this.stackTrace);
    }
}
