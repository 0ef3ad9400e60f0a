package com.xiaomi.accountsdk.activate;

/**
 * The phone token that the SIM activation service gave for an activated number; null when its
 * answer held none.
 */
public class PhoneTokenResult {
    private final String phoneToken;

    public PhoneTokenResult(String phoneToken) {
        this.phoneToken = phoneToken;
    }

    public String getPhoneToken() {
        return phoneToken;
    }
}
