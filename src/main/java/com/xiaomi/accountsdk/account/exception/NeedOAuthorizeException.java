package com.xiaomi.accountsdk.account.exception;

/**
 * The app must first be authorized by the user before it gets the token.
 */
public class NeedOAuthorizeException extends Exception {
    public NeedOAuthorizeException(String message) {
        super(message);
    }
}
