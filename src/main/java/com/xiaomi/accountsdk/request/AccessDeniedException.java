package com.xiaomi.accountsdk.request;

import account.error.ResponseException;

/**
 * The server denied the request (HTTP 403).
 */
public class AccessDeniedException extends ResponseException {
    public AccessDeniedException(String message) {
        this(403, message);
    }

    public AccessDeniedException(int responseCode, String message) {
        super(responseCode, message);
    }
}
