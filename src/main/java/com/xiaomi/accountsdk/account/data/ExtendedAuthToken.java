package com.xiaomi.accountsdk.account.data;

import android.text.TextUtils;

/**
 * A service's auth token as AccountManager keeps it: the service token and its security joined by a comma.
 */
public class ExtendedAuthToken {
    private static final String SPLITTER = ",";

    public final String authToken;
    public final String security;

    private ExtendedAuthToken(String authToken, String security) {
        this.authToken = authToken;
        this.security = security;
    }

    public static ExtendedAuthToken build(String authToken, String security) {
        return new ExtendedAuthToken(authToken, security);
    }

    /** Null for an empty string or one without exactly one comma between two non-empty parts. */
    public static ExtendedAuthToken parse(String plain) {
        if (TextUtils.isEmpty(plain)) {
            return null;
        }
        String[] parts = plain.split(SPLITTER);
        if (parts.length != 2 || TextUtils.isEmpty(parts[0]) || TextUtils.isEmpty(parts[1])) {
            return null;
        }
        return new ExtendedAuthToken(parts[0], parts[1]);
    }

    public String toPlain() {
        return authToken + SPLITTER + security;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExtendedAuthToken)) {
            return false;
        }
        ExtendedAuthToken other = (ExtendedAuthToken) o;
        return TextUtils.equals(authToken, other.authToken) && TextUtils.equals(security, other.security);
    }

    @Override
    public int hashCode() {
        return toPlain().hashCode();
    }
}
