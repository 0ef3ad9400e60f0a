package com.xiaomi.accountsdk.utils;

import java.util.Locale;

/**
 * Small helpers for the passport server's requests.
 */
public class XMPassportUtil {
    /** The locale as the server reads it: language, then "_" and the country when there is one. */
    public static String getISOLocaleString(Locale locale) {
        if (locale == null) {
            return null;
        }
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
