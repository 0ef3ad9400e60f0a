package com.xiaomi.accountsdk.account.exception;

import account.error.VerificationException;
import com.xiaomi.accountsdk.account.data.MetaLoginData;

/**
 * The password was right, but the login needs a second step: a verification code.
 */
public class NeedVerificationException extends VerificationException {
    public NeedVerificationException(MetaLoginData loginData, String token, String verifyUrl) {
        super(loginData, token, verifyUrl);
    }
}
