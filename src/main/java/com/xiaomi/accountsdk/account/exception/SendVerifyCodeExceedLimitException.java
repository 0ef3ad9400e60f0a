package com.xiaomi.accountsdk.account.exception;

/**
 * The server sends no more verification codes to this address for now.
 */
public class SendVerifyCodeExceedLimitException extends Exception {
    public SendVerifyCodeExceedLimitException(String message) {
        super(message);
    }
}
