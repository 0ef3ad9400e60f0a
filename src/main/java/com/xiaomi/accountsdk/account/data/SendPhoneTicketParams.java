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

    private SendPhoneTicketParams(Builder builder) {
        this.phone = builder.phone;
        this.region = builder.region;
        this.serviceId = builder.serviceId;
        this.captchaCode = builder.captchaCode;
        this.captchaIck = builder.captchaIck;
        this.verifyToken = builder.verifyToken;
    }

    public static Builder copyFrom(SendPhoneTicketParams params) {
        Builder builder = new Builder().phone(params.phone).region(params.region).serviceId(params.serviceId)
                .verifyToken(params.verifyToken);
        return builder.captchaCode(params.captchaCode, params.captchaIck);
    }

    public static class Builder {
        private String phone;
        private String region;
        private String serviceId;
        private String captchaCode;
        private String captchaIck;
        private String verifyToken;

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

        public SendPhoneTicketParams build() {
            return new SendPhoneTicketParams(this);
        }
    }
}
