package app.util;

import java.util.Locale;

/**
 * Locales as the server and the stored keys spell them: language and country joined by '_',
 * such as "zh_CN", or the language alone when there is no country.
 */
public abstract class LocaleUtils {

    public static String getLocaleString(Locale locale) {
        if (locale == null) {
            return null;
        }
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }

    public static String getRegion(Locale locale) {
        return locale == null ? null : locale.getCountry();
    }
}
