package com.xiaomi.phonenum.procedure;

import android.content.Context;

/**
 * Gives the manager through which the app asks for its SIMs' phone numbers and certifications.
 */
public class AccountPhoneNumberManagerFactory {

    public static AccountPhoneNumberManager createProperManager(Context context) {
        return new AccountPhoneNumberManager();
    }
}
