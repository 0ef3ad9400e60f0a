package query;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;

/**
 * Asks the account server which account uses a SIM's certified number (its activator token and
 * phone hash), for a service or for a signed-in user.
 */
public class UserInfoQuery {
    public final String serviceId;
    public final String userId;
    public final ActivatorPhoneInfo phoneInfo;

    private UserInfoQuery(Builder builder) {
        this.serviceId = builder.serviceId;
        this.userId = builder.userId;
        this.phoneInfo = builder.phoneInfo;
    }

    public static class Builder {
        private String serviceId;
        private String userId;
        private ActivatorPhoneInfo phoneInfo;

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder phoneInfo(ActivatorPhoneInfo phoneInfo) {
            this.phoneInfo = phoneInfo;
            return this;
        }

        public UserInfoQuery build() {
            return new UserInfoQuery(this);
        }
    }
}
