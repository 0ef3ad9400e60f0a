/*
 * Returns a region's country-code list as a fresh ArrayList, or throws IllegalStateException when
 * CountryCodeData has none, and formats calling codes with a leading plus sign.
 */
package com.xiaomi.passport.utils;

import java.util.ArrayList;
import java.util.List;

public abstract class CountryCodeUtils {

    public static List<CountryCodeData.CountryCode> getCountryCodeList(
            CountryCodeData.CountryData region
    ) {
        List<CountryCodeData.CountryCode> countryCodeList = CountryCodeData.getCountryList(region);
        if (countryCodeList == null) {
            throw new IllegalStateException("get country code list is null");
        }

        // A new list is returned so callers can change it without affecting the list
        // getCountryList returned.
        return new ArrayList<>(countryCodeList);
    }

    public static String formatRegionCode(CountryCodeData.CountryCode region) {
        return "+" + region.code;
    }

    /**
     * Example: 86 becomes "+86".
     */
    public static String formatPhoneCode(int countryCode) {
        return "+" + countryCode;
    }
}
