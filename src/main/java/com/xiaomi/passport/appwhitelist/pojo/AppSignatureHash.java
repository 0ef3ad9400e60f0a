package com.xiaomi.passport.appwhitelist.pojo;

import android.text.TextUtils;

/**
 * The SHA-1 and MD5 hashes (hex) of an app's signing certificate. Two hashes are equal when both
 * parts are.
 */
public class AppSignatureHash {
    public final String sha1;
    public final String md5;

    private AppSignatureHash(Builder builder) {
        this.sha1 = builder.sha1;
        this.md5 = builder.md5;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppSignatureHash)) {
            return false;
        }
        AppSignatureHash other = (AppSignatureHash) o;
        return TextUtils.equals(sha1, other.sha1) && TextUtils.equals(md5, other.md5);
    }

    @Override
    public int hashCode() {
        return (sha1 == null ? 0 : sha1.hashCode()) * 31 + (md5 == null ? 0 : md5.hashCode());
    }

    public static class Builder {
        private String sha1;
        private String md5;

        public Builder sha1(String sha1) {
            this.sha1 = sha1;
            return this;
        }

        public Builder md5(String md5) {
            this.md5 = md5;
            return this;
        }

        public AppSignatureHash build() {
            return new AppSignatureHash(this);
        }
    }
}
