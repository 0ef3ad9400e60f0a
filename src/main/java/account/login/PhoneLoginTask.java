package account.login;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;

/**
 * A phone sign-in that may also carry what the SIM's activation certified about the number
 * (null when the number came with an SMS code only).
 */
public class PhoneLoginTask extends LoginTask {
    public final ActivatorPhoneInfo phoneInfo;

    public PhoneLoginTask(String phone, String ticket, ActivatorPhoneInfo phoneInfo) {
        super(phone, ticket);
        this.phoneInfo = phoneInfo;
    }
}
