package com.xiaomi.accountsdk.account.exception;

import account.error.CaptchaException;

/**
 * The server asks for a captcha, at the given url, before it takes the login.
 */
public class NeedCaptchaException extends CaptchaException {
    public NeedCaptchaException(String captchaUrl) {
        super(captchaUrl, null);
    }
}
