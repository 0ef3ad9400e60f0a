package com.xiaomi.accountsdk.account.data;

import android.app.Application;

/**
 * A registration with an email address and the password to set, from the given region.
 */
public class EmailRegisterParams {
    public final String email;
    public final String password;
    public final Application application;
    public final String region;

    private EmailRegisterParams(Builder builder) {
        this.email = builder.email;
        this.password = builder.password;
        this.application = builder.application;
        this.region = builder.region;
    }

    public static class Builder {
        private String email;
        private String password;
        private Application application;
        private String region;

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder application(Application application) {
            this.application = application;
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public EmailRegisterParams build() {
            return new EmailRegisterParams(this);
        }
    }
}
