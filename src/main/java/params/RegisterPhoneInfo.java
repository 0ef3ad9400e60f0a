package params;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;

import account.login.PhoneLoginTask;

/**
 * The phone number a registration checks: its SMS code (a downlink registration) or what the SIM's
 * activation certified (an uplink one), with the region and service it registers for.
 */
public class RegisterPhoneInfo extends PhoneLoginTask {
    public final String region;
    public final String serviceId;

    public RegisterPhoneInfo(String phone, String ticket, ActivatorPhoneInfo phoneInfo, String region, String serviceId) {
        super(phone, ticket, phoneInfo);
        this.region = region;
        this.serviceId = serviceId;
    }
}
