package com.xiaomi.accountsdk.account.exception;

/**
 * The server has restricted the account.
 */
public class UserRestrictedException extends account.error.UserRestrictedException {
    public UserRestrictedException(String message) {
        super(message);
    }
}
