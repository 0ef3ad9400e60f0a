package com.xiaomi.accountsdk.account.exception;

/**
 * The phone number is not a valid one.
 */
public class InvalidPhoneNumException extends Exception {
    public InvalidPhoneNumException(String message) {
        super(message);
    }
}
