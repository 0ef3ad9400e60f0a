/*
 * Prepares country code data for pickers: a copied entry list and a dialing code with a leading
 * "+".
 */
package com.xiaomi.passport.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the country code UI.
 */
public class PhoneNumUIUtil {
    private static final String TAG = "PhoneNumUIUtil";

    public static List<CountryCodeData.CountryCode> getAreaCodePickerList(CountryCodeData.CountryData data) {
        List<CountryCodeData.CountryCode> countryCodeList = CountryCodeData.getCountryList(data);

        // A null list is treated as a broken state and thrown instead of handing the picker
        // nothing.
        if (countryCodeList == null) {
            throw new IllegalStateException("get country code list is null");
        }

        // A fresh copy, so the caller can sort or filter it without changing the list
        // CountryCodeData returned.
        return new ArrayList<>(countryCodeList);
    }

    public static String getCountryCodePrefix(CountryCodeData.CountryCode data) {
        return "+" + data.code;
    }
}
