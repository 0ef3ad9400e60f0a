package com.xiaomi.accountsdk.account.exception;

/**
 * The safe phone or email can't be removed from the account.
 */
public class DeleteSafeAddressException extends Exception {
    public DeleteSafeAddressException(String message) {
        super(message);
    }
}
