package com.xiaomi.accountsdk.account.data;

/**
 * A sign-in with a phone number and the ticket token the server gave for it after checking its
 * SMS code, or (for the SIM's activated phone) with the SMS code itself as the ticket.
 */
public class PhoneTicketLoginParams {
    public final String phone;
    public final String ticketToken;
    public final String ticket;
    public final String serviceId;
    public final String region;
    public final ActivatorPhoneInfo activatorPhoneInfo;

    private PhoneTicketLoginParams(Builder builder) {
        this.phone = builder.phone;
        this.ticketToken = builder.ticketToken;
        this.ticket = builder.ticket;
        this.serviceId = builder.serviceId;
        this.region = builder.region;
        this.activatorPhoneInfo = builder.activatorPhoneInfo;
    }

    public static Builder copyFrom(PhoneTicketLoginParams params) {
        return new Builder().phoneTicketToken(params.phone, params.ticketToken).serviceId(params.serviceId).region(params.region)
                .activatorPhoneInfo(params.activatorPhoneInfo).ticket(params.ticket);
    }

    public static class Builder {
        private String phone;
        private String ticketToken;
        private String ticket;
        private String serviceId;
        private String region;
        private ActivatorPhoneInfo activatorPhoneInfo;

        public Builder phoneTicketToken(String phone, String ticketToken) {
            this.phone = phone;
            this.ticketToken = ticketToken;
            return this;
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public Builder activatorPhoneInfo(ActivatorPhoneInfo activatorPhoneInfo) {
            this.activatorPhoneInfo = activatorPhoneInfo;
            return this;
        }

        Builder ticket(String ticket) {
            this.ticket = ticket;
            return this;
        }

        /** The SIM's activated phone with the SMS code sent to it. */
        public Builder activatorPhoneTicket(ActivatorPhoneInfo activatorPhoneInfo, String ticket) {
            this.activatorPhoneInfo = activatorPhoneInfo;
            this.phone = activatorPhoneInfo == null ? null : activatorPhoneInfo.phone;
            this.ticket = ticket;
            return this;
        }

        public PhoneTicketLoginParams build() {
            return new PhoneTicketLoginParams(this);
        }
    }
}
