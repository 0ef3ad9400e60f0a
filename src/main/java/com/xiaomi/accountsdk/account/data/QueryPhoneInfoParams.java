package com.xiaomi.accountsdk.account.data;

/**
 * A question about a phone number: the phone and the SMS code (ticket) it received.
 */
public class QueryPhoneInfoParams {
    public final String phone;
    public final String ticket;
    public final String serviceId;
    public final String subId;

    private QueryPhoneInfoParams(Builder builder) {
        this.phone = builder.phone;
        this.ticket = builder.ticket;
        this.serviceId = builder.serviceId;
        this.subId = builder.subId;
    }

    public static class Builder {
        private String phone;
        private String ticket;
        private String serviceId;
        private String subId;

        public Builder phoneTicket(String phone, String ticket) {
            this.phone = phone;
            this.ticket = ticket;
            return this;
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder subId(String subId) {
            this.subId = subId;
            return this;
        }

        public QueryPhoneInfoParams build() {
            return new QueryPhoneInfoParams(this);
        }
    }
}
