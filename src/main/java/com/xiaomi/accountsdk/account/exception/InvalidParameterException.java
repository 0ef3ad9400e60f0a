package com.xiaomi.accountsdk.account.exception;

/**
 * The server rejected a parameter of the request.
 */
public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
