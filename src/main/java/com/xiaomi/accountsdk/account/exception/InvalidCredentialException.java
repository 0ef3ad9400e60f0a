package com.xiaomi.accountsdk.account.exception;

import account.error.AuthException;

/**
 * The password or pass token was wrong; the server may ask for a captcha on the next try.
 */
public class InvalidCredentialException extends AuthException {
    private final String captchaUrl;

    public InvalidCredentialException(int code, String desc, String captchaUrl) {
        super(code, desc, true);
        this.captchaUrl = captchaUrl;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }
}
