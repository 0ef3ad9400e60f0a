/*
 * Guest account outcome held in a Bundle, built with chained setters that each return the same
 * instance.
 */
package app.guestaccount;

import android.os.Bundle;

import com.xiaomi.accountsdk.guestaccount.data.GuestAccount;

public final class GuestAccountResult extends BundleBacked {
    public GuestAccountResult() {
    }

    public GuestAccountResult(Bundle bundle) {
        super(bundle);
    }

    public GuestAccount getAccount() {
        // Reads the parcelable under the same key setAccount writes; the class loader set in
        // BundleBacked lets it be unparcelled.
        return this.bundle.getParcelable("sdk_version");
    }

    public GuestAccountResult setErrorCode(int code) {
        this.bundle.putInt("error_code", code);
        return this;
    }

    public GuestAccountResult setErrorMessage(String msg) {
        this.bundle.putString("error_msg", msg);
        return this;
    }

    public GuestAccountResult setAccount(GuestAccount account) {
        this.bundle.putParcelable("sdk_version", account);
        return this;
    }
}
