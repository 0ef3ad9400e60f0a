/*
 * Stand-in for the Google Sign-In SDK (play-services-auth; a sign-in service, not rebuilt): class
 * com.google.android.gms.auth.api.signin.GoogleSignInAccount, a signed-in Google account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mServerAuthCode;

    GoogleSignInAccount(String serverAuthCode) {
        mServerAuthCode = serverAuthCode;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }
}
