/*
 * Stand-in for the Facebook SDK class com.facebook.FacebookException (a sign-in SDK, not rebuilt).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
