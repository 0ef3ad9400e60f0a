/*
 * Stand-in for the Google Sign-In SDK (play-services-auth; a sign-in service, not rebuilt): class
 * com.google.android.gms.common.api.ApiException, a failed call with its status code.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int mStatusCode;

    public ApiException(int statusCode) {
        super("status " + statusCode);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
