/*
 * Stand-in for the Google Sign-In SDK (play-services-auth; a sign-in service, not rebuilt): class
 * com.google.android.gms.auth.api.signin.GoogleSignIn. The sign-in activity's answer is read from
 * the result intent's extras "serverAuthCode" (signed in) or "statusCode" (failed or cancelled),
 * where Google Play services would put one.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** The status code of a sign-in that the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String code = data == null ? null : data.getStringExtra("serverAuthCode");
        if (code != null) {
            return new Task<>(new GoogleSignInAccount(code), null);
        }
        int status = data == null ? SIGN_IN_CANCELLED : data.getIntExtra("statusCode", SIGN_IN_CANCELLED);
        return new Task<>(null, new ApiException(status));
    }
}
