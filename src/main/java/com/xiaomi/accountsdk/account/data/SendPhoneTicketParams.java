package com.xiaomi.accountsdk.account.data;

/**
 * A request for an SMS code to a phone number, with the captcha answer or verify token when the
 * server asked for one.
 */
public class SendPhoneTicketParams {
    public final String phone;
    public final String region;
    public final String serviceId;
    public final String captchaCode;
    public final String captchaIck;
    public final String verifyToken;
    public final String phoneHash;
    public final String activatorToken;

    private SendPhoneTicketParams(Builder builder) {
        this.phone = builder.phone;
        this.region = builder.region;
        this.serviceId = builder.serviceId;
        this.captchaCode = builder.captchaCode;
        this.captchaIck = builder.captchaIck;
        this.verifyToken = builder.verifyToken;
        this.phoneHash = builder.phoneHash;
        this.activatorToken = builder.activatorToken;
    }

    public static Builder copyFrom(SendPhoneTicketParams params) {
        Builder builder = new Builder().phone(params.phone).region(params.region).serviceId(params.serviceId)
                .verifyToken(params.verifyToken);
        builder.phoneHash = params.phoneHash;
        builder.activatorToken = params.activatorToken;
        return builder.captchaCode(params.captchaCode, params.captchaIck);
    }

    public static class Builder {
        private String phone;
        private String region;
        private String serviceId;
        private String captchaCode;
        private String captchaIck;
        private String verifyToken;
        private String phoneHash;
        private String activatorToken;

        public Builder phone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder captchaCode(String captchaCode, String captchaIck) {
            this.captchaCode = captchaCode;
            this.captchaIck = captchaIck;
            return this;
        }

        public Builder captcha(String captchaCode, String captchaIck) {
            return captchaCode(captchaCode, captchaIck);
        }

        public Builder verifyToken(String verifyToken) {
            this.verifyToken = verifyToken;
            return this;
        }

        /** The SIM's activated phone: its number with the hash and activator token that prove it. */
        public Builder phoneHashActivatorToken(ActivatorPhoneInfo activatorPhoneInfo) {
            this.phone = activatorPhoneInfo.phone;
            this.phoneHash = activatorPhoneInfo.phoneHash;
            this.activatorToken = activatorPhoneInfo.activatorToken;
            return this;
        }

        public SendPhoneTicketParams build() {
            return new SendPhoneTicketParams(this);
        }
    }
}
