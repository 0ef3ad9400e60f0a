/*
 * Holds a phone number split into its national number, numeric country calling code and region
 * code, and builds one from text with libphonenumber. Numbers written without a leading country
 * code are read as Chinese (+86). Empty input and parse failures both surface as the nested
 * checked ParseException.
 */
package com.xiaomi.account.data;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class CountryPhoneNumber {
    private static final int COUNTRY_CODE_CHINA = 86;
    public final String phoneNumber;
    public final int countryCode;
    public final String countryIso;

    public CountryPhoneNumber(String phoneNumber, int countryCode, String countryIso) {
        this.phoneNumber = phoneNumber;
        this.countryCode = countryCode;
        this.countryIso = countryIso;
    }

    /**
     * Example: "13800138000" has no country code, so the default region for 86 applies, giving
     * countryCode 86 and region "CN". "+14155550100" keeps its own code 1 and national number
     * 4155550100. The national number is a long, so it is turned into text by string
     * concatenation.
     */
    public static CountryPhoneNumber parsePlain(String phoneNumberWithCountryCode)
            throws CountryPhoneNumber.ParseException {
        PhoneNumberUtil phoneNumberUtil;
        Phonenumber.PhoneNumber phoneNumber;
        // Null or empty input is rejected before libphonenumber is called.
        if (TextUtils.isEmpty(phoneNumberWithCountryCode)) {
            throw new ParseException("error: " + phoneNumberWithCountryCode);
        }

        try {
            phoneNumberUtil = PhoneNumberUtil.getInstance();
            phoneNumber = phoneNumberUtil.parse(phoneNumberWithCountryCode,
                    phoneNumberUtil.getRegionCodeForCountryCode(COUNTRY_CODE_CHINA));
            return new CountryPhoneNumber(phoneNumber.getNationalNumber() + "", phoneNumber
                    .getCountryCode(),
                    phoneNumberUtil.getRegionCodeForCountryCode(phoneNumber.getCountryCode()));
        } catch (NumberParseException e) {
            throw new ParseException(e);
        }

    }

    /**
     * Wraps either a plain message (empty input) or the libphonenumber NumberParseException as its
     * cause.
     */
    public static class ParseException extends Exception {
        public ParseException(String message) {
            super(message);
        }

        public ParseException(Throwable cause) {
            super(cause);
        }
    }
}
