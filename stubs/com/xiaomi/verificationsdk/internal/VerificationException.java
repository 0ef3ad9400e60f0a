/*
 * Stand-in for the maker's verification SDK class
 * com.xiaomi.verificationsdk.internal.VerificationException (not served): a check could not be
 * made.
 */
package com.xiaomi.verificationsdk.internal;

public class VerificationException extends Exception {
    public VerificationException(String message) {
        super(message);
    }
}
