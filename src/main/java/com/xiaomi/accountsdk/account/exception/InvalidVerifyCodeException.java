package com.xiaomi.accountsdk.account.exception;

/**
 * The server rejected the verification code sent with the request.
 */
public class InvalidVerifyCodeException extends Exception {
    public InvalidVerifyCodeException(String message) {
        super(message);
    }
}
