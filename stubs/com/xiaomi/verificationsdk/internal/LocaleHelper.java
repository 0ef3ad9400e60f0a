/*
 * Stand-in for the maker's verification SDK class com.xiaomi.verificationsdk.internal.LocaleHelper
 * (not served).
 */
package com.xiaomi.verificationsdk.internal;

import java.util.Locale;

public class LocaleHelper {
    /** Language and country joined by '_' ("zh_CN"), or the language alone; null for null. */
    public static String getLocaleString(Locale locale) {
        if (locale == null) {
            return null;
        }
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
