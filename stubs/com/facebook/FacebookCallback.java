/*
 * Stand-in for the Facebook SDK interface com.facebook.FacebookCallback (a sign-in SDK, not
 * rebuilt).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
