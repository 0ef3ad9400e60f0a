package params;

import com.xiaomi.accountsdk.account.data.MiuiActivatorInfo;
import com.xiaomi.passport.data.XMPassportInfo;

/**
 * One request to set the signed-in account's password: the password, the SMS code of the safe
 * phone when the server asked for one, the account's pass token and the signing info of the
 * service, and the SIM that holds the safe phone, if any.
 */
public class SetPasswordParams {
    public final String userId;
    public final String password;
    public final String ticket;
    public final String passToken;
    public final String serviceId;
    public final XMPassportInfo authInfo;
    public final MiuiActivatorInfo activatorInfo;
    /** The phone the SMS code goes to: the SIM's activated number. */
    public final String phone;

    private SetPasswordParams(Builder builder) {
        userId = builder.userId;
        password = builder.password;
        ticket = builder.ticket;
        passToken = builder.passToken;
        serviceId = builder.serviceId;
        authInfo = builder.authInfo;
        activatorInfo = builder.activatorInfo;
        phone = builder.activatorInfo == null ? null : builder.activatorInfo.phone;
    }

    public static class Builder {
        private final String userId;
        private String password;
        private String ticket;
        private String passToken;
        private String serviceId;
        private XMPassportInfo authInfo;
        private MiuiActivatorInfo activatorInfo;

        public Builder(String userId) {
            this.userId = userId;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder ticket(String ticket) {
            this.ticket = ticket;
            return this;
        }

        public Builder passToken(String passToken) {
            this.passToken = passToken;
            return this;
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder authInfo(XMPassportInfo authInfo) {
            this.authInfo = authInfo;
            return this;
        }

        public Builder activatorInfo(MiuiActivatorInfo activatorInfo) {
            this.activatorInfo = activatorInfo;
            return this;
        }

        public SetPasswordParams build() {
            return new SetPasswordParams(this);
        }
    }
}
