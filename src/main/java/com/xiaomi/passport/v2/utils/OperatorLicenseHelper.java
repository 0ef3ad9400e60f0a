/*
 * Picks the carrier agreement text and link for the first usable phone account. getLicense scans
 * the array, skips null entries and entries without a certification source, and builds a
 * PhoneLicenseInfo from the first remaining one. Later entries are not examined.
 */
package com.xiaomi.passport.v2.utils;

import android.content.Context;

import com.xiaomi.account.data.PhoneAccount;
import com.xiaomi.passport.R;

/**
 * 运营商License获取
 */
public class OperatorLicenseHelper {
    public static PhoneLicenseInfo getLicense(Context context, PhoneAccount[] phoneArray) {
        if (phoneArray == null) {
            return null;
        }
        for (PhoneAccount phoneAccount : phoneArray) {
            if (phoneAccount == null || phoneAccount.accountCertification.source == null) {
                continue;
            }
            String type = phoneAccount.accountCertification.source.type;
            String link = phoneAccount.accountCertification.source.link;
            // For a type other than the three listed, this stays null, yet a PhoneLicenseInfo with
            // that type and link is still returned.
            String agreement = null;
            switch (type) {
                case "MOBILE":
                    agreement = context.getString(R.string.operator_mobile_agreement);
                    break;
                case "UNICOM":
                    agreement = context.getString(R.string.operator_unicom_agreement);
                    break;
                case "TELECOM":
                    agreement = context.getString(R.string.operator_telecom_agreement);
                    break;
            }
            return new PhoneLicenseInfo(type, agreement, link);
        }
        // Reached for an empty array or when no entry has a certification source.
        return null;
    }

    /**
     * Mutable holder in which msg carries the localized agreement text, or null for an unknown
     * carrier type.
     */
    public static class PhoneLicenseInfo {
        private String type;
        private String msg;
        private String link;

        public PhoneLicenseInfo(String type, String msg, String link) {
            this.type = type;
            this.msg = msg;
            this.link = link;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
