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

    /** The url with the "_locale" query parameter of the default locale. */
    public static String buildUrlWithLocaleQueryParam(String url) {
        return android.net.Uri.parse(url).buildUpon()
                .appendQueryParameter("_locale", getISOLocaleString(Locale.getDefault())).build().toString();
    }

    /** The url with the "_darkMode" query parameter: whether the activity shows the dark theme. */
    public static String buildUrlWithNightModeQueryParam(android.app.Activity activity, String url) {
        return android.net.Uri.parse(url).buildUpon()
                .appendQueryParameter("_darkMode", String.valueOf(util.DarkModeUtils.isDarkMode(activity))).build().toString();
    }
}
