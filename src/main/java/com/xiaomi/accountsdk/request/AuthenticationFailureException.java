package com.xiaomi.accountsdk.request;

import exception.AuthFailedException;

/**
 * HTTP 401 from the account server, as the request layer reports it. It is an
 * {@link AuthFailedException}, so callers that catch either name handle it.
 */
public class AuthenticationFailureException extends AuthFailedException {
    public AuthenticationFailureException(String message) {
        super(message);
    }

    public AuthenticationFailureException(int responseCode, String message) {
        super(responseCode, message);
    }
}
