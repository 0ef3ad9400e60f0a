package com.xiaomi.accountsdk.account.exception;

/**
 * Encrypting, decrypting or signing the request's data failed.
 */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
