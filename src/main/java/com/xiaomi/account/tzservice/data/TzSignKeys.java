/*
 * Immutable pair of an RSA private key and the session token issued for it.
 */
package com.xiaomi.account.tzservice.data;

import java.security.PrivateKey;

public class TzSignKeys {
    public final PrivateKey privateKey;
    public final String tzToken;

    public TzSignKeys(PrivateKey privateKey, String tzToken) {
        this.privateKey = privateKey;
        this.tzToken = tzToken;
    }
}
