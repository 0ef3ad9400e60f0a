package com.xiaomi.passport.utils;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.phonenum.data.AccountCertification;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberManagerFactory;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberSourceFlag;

import java.util.Map;

/**
 * The SIM activation certifications of this device as request headers, so that the account's web
 * pages can offer the SIMs' numbers: for the SIMs in order, "activatorToken" and "hashedPhone"
 * with the index from the second SIM on ("activatorToken2", ...).
 */
public final class ActivatorTokenSign {
    /** The activation source of the phone-number service. */
    private static final int SOURCE_ACTIVATION = 1;

    private ActivatorTokenSign() {
    }

    /** Adds nothing when no SIM is activated. Not for the main thread: it asks the phone-number service. */
    public static void fillHeaders(Context context, Map<String, String> headers) {
        AccountCertification[] certifications = AccountPhoneNumberManagerFactory.createProperManager(context)
                .getAccountCertifications(context, "passportapi", AccountPhoneNumberSourceFlag.getFlag(SOURCE_ACTIVATION));
        int index = 0;
        for (AccountCertification certification : certifications) {
            if (certification == null || TextUtils.isEmpty(certification.activatorToken)) {
                continue;
            }
            String suffix = ++index == 1 ? "" : String.valueOf(index);
            headers.put("activatorToken" + suffix, certification.activatorToken);
            if (!TextUtils.isEmpty(certification.hashedPhoneNumber)) {
                headers.put("hashedPhone" + suffix, certification.hashedPhoneNumber);
            }
        }
    }
}
