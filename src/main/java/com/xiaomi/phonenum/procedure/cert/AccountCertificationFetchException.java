package com.xiaomi.phonenum.procedure.cert;

/**
 * The SIM's account certification could not be fetched.
 */
public class AccountCertificationFetchException extends Exception {
    public AccountCertificationFetchException(String message) {
        super(message);
    }

    public AccountCertificationFetchException(Throwable cause) {
        super(cause);
    }
}
