package request;

/**
 * A request for an SMS code: the phone it goes to, or the account whose phone it goes to, the
 * service, an activator ticket when the phone is the SIM's own, and the captcha answer and verify
 * token when the server asked for them.
 */
public class SmsRequest {
    public final String phone;
    public final String userId;
    public final String serviceId;
    public final String ticket;
    public final String captchaCode;
    public final String captchaIck;
    public final String verifyToken;

    private SmsRequest(Builder builder) {
        phone = builder.phone;
        userId = builder.userId;
        serviceId = builder.serviceId;
        ticket = builder.ticket;
        captchaCode = builder.captchaCode;
        captchaIck = builder.captchaIck;
        verifyToken = builder.verifyToken;
    }

    public static class Builder {
        private String phone;
        private String userId;
        private String serviceId;
        private String ticket;
        private String captchaCode;
        private String captchaIck;
        private String verifyToken;

        public Builder phone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setTicket(String ticket) {
            this.ticket = ticket;
            return this;
        }

        public Builder setCaptcha(String captchaCode, String captchaIck) {
            this.captchaCode = captchaCode;
            this.captchaIck = captchaIck;
            return this;
        }

        public Builder setVerifyToken(String verifyToken) {
            this.verifyToken = verifyToken;
            return this;
        }

        public SmsRequest build() {
            return new SmsRequest(this);
        }
    }
}
