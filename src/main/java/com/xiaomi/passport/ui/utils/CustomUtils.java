package com.xiaomi.passport.ui.utils;

/**
 * Settings of the sign-in pages that the hosting app may change.
 */
public class CustomUtils {
    /**
     * Seconds the phone-account query waits before its skip button shows (the SIM-number page of
     * v2/ui/PhoneAccountLoginFragment waits the same 10 s).
     */
    public static int QUERY_PHONE_ACCOUNT_SECOND = 10;
}
