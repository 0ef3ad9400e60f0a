/*
 * Login request fields stored as strings in a Bundle, with chained setters returning this so calls
 * can be strung together before toBundle.
 */
package app.guestaccount;

import android.os.Bundle;

public final class LoginParams extends BundleBacked {
    public LoginParams() {
    }

    public LoginParams(Bundle bundle) {
        super(bundle);
    }

    public String getCallback() {
        // Only a Bundle given to the constructor can supply this key, since no method here writes
        // it.
        return this.bundle.getString("callback");
    }

    public LoginParams setPsid(String psid) {
        this.bundle.putString("psid", psid);
        return this;
    }

    public String getPsid() {
        return this.bundle.getString("psid");
    }

    public LoginParams setSdkVersion(String ver) {
        this.bundle.putString("sdk_version", ver);
        return this;
    }

    public String getSdkVersion() {
        return this.bundle.getString("sdk_version");
    }

    public LoginParams setSid(String sid) {
        this.bundle.putString("sid", sid);
        return this;
    }

    public String getSid() {
        return this.bundle.getString("sid");
    }
}
