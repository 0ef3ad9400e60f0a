/*
 * Stand-in for the Weibo SDK (a sign-in SDK, not rebuilt): class com.sina.weibo.sdk.auth.Oauth2AccessToken.
 */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String mAccessToken;

    public Oauth2AccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
