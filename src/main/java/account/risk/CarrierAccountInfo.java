package account.risk;

import android.content.Context;

import com.xiaomi.account.data.PhoneAccount;

/**
 * The first phone account whose number a carrier certified (source MOBILE, UNICOM or TELECOM), with
 * that carrier's name, so the licence text can name the carrier's terms.
 */
public class CarrierAccountInfo {
    public static Info getInfo(Context context, PhoneAccount[] accounts) {
        if (accounts == null) {
            return null;
        }
        for (PhoneAccount account : accounts) {
            if (account == null || account.accountCertification == null
                    || account.accountCertification.source == null) {
                continue;
            }
            String type = account.accountCertification.source.type;
            if ("MOBILE".equals(type) || "UNICOM".equals(type) || "TELECOM".equals(type)) {
                return new Info(type,
                        SimCarrierUtils.getCarrierNameForSub(context, account.accountCertification.subId));
            }
        }
        return null;
    }

    public static class Info {
        private final String carrierType;
        private final String accountName;

        Info(String carrierType, String accountName) {
            this.carrierType = carrierType;
            this.accountName = accountName;
        }

        public String getCarrierType() {
            return carrierType;
        }

        public String getAccountName() {
            return accountName;
        }
    }
}
