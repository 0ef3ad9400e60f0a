package com.xiaomi.accountsdk.utils;

/**
 * A nonce signed with the device's key: the plain text (Base64) and its signature (Base64), as the
 * server takes them.
 */
public class FidNonceBase {
    public final String plain;
    public final String sign;

    protected FidNonceBase(String plain, String sign) {
        this.plain = plain;
        this.sign = sign;
    }
}
