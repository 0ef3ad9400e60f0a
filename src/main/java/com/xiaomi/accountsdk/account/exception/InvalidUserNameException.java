package com.xiaomi.accountsdk.account.exception;

import account.error.UserNotFoundException;

/**
 * No account has the given user name.
 */
public class InvalidUserNameException extends UserNotFoundException {
}
