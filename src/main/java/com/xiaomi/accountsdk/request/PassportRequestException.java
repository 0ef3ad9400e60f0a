package com.xiaomi.accountsdk.request;

/**
 * A request to the account server failed; the cause tells how.
 */
public class PassportRequestException extends Exception {
    public PassportRequestException(Throwable cause) {
        super(cause);
    }
}
