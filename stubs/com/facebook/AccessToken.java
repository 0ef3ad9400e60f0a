/*
 * Stand-in for the Facebook SDK class com.facebook.AccessToken (a sign-in SDK, not rebuilt). No
 * sign-in happens here, so there is never a current token.
 */
package com.facebook;

public class AccessToken {
    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
