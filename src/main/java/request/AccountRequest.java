package request;

/**
 * What a token request for a signed-in account carries: the account, its pass token, and either the
 * service whose token is wanted or the web page to sign in to.
 */
public class AccountRequest {
    public final String accountName;
    public final String userId;
    public final String passToken;
    public final String serviceId;
    public final String webSsoUrl;
    public final String packageName;
    public final boolean requireSecurityCheck;

    private AccountRequest(Builder builder) {
        this.accountName = builder.accountName;
        this.userId = builder.userId != null ? builder.userId : builder.accountName;
        this.passToken = builder.passToken;
        this.serviceId = builder.serviceId;
        this.webSsoUrl = builder.webSsoUrl;
        this.packageName = builder.packageName;
        this.requireSecurityCheck = builder.requireSecurityCheck;
    }

    public static class Builder {
        private String accountName;
        private String userId;
        private String passToken;
        private String serviceId;
        private String webSsoUrl;
        private String packageName;
        private boolean requireSecurityCheck;

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setPassToken(String passToken) {
            this.passToken = passToken;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setWebSsoUrl(String webSsoUrl) {
            this.webSsoUrl = webSsoUrl;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setRequireSecurityCheck(boolean requireSecurityCheck) {
            this.requireSecurityCheck = requireSecurityCheck;
            return this;
        }

        public AccountRequest build() {
            return new AccountRequest(this);
        }
    }
}
