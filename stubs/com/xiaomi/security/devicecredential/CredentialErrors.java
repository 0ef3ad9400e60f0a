/*
 * Stand-in for the maker's device credential SDK class
 * com.xiaomi.security.devicecredential.CredentialErrors (not served): the service's errors.
 */
package com.xiaomi.security.devicecredential;

public final class CredentialErrors {
    /** The device credential could not be had or could not sign. */
    public static final int ERROR_NOT_SUPPORTED = -1;

    private CredentialErrors() {
    }

    public static class CredentialException extends Exception {
        public final int errorCode;

        public CredentialException(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }
    }
}
