package com.xiaomi.accountsdk.account.exception;

/**
 * The phone number or email can't be bound to the account.
 */
public class InvalidBindAddressException extends Exception {
    public InvalidBindAddressException(String message) {
        super(message);
    }
}
