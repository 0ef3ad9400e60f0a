package com.xiaomi.account.sns.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.xiaomi.account.sns.lib.SNSAuthConfig;
import com.xiaomi.account.sns.lib.SNSAuthError;
import com.xiaomi.account.sns.lib.SNSAuthHandler;
import com.xiaomi.account.sns.lib.SNSAuthResult;
import com.xiaomi.account.sns.lib.SNSPlatform;

import java.util.Collections;

/**
 * Facebook sign-in through the Facebook SDK's LoginManager: the access token it gives is the
 * credential (the platform signs in by TOKEN).
 */
public class SNSFacebookAuth extends SNSAuthHandler {
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public SNSFacebookAuth(Context context, String sid) {
        super(new SNSAuthConfig(SNSPlatform.FACEBOOK, sid, null, null));
    }

    @Override
    protected void doAuth(Activity activity) {
        LoginManager manager = LoginManager.getInstance();
        // A session left from an earlier sign-in would be reused; a fresh sign-in is wanted.
        if (AccessToken.getCurrentAccessToken() != null) {
            manager.logOut();
        }
        manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                callback.onSuccess(new SNSAuthResult(config, result.getAccessToken().getToken()));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(new SNSAuthError(error));
            }
        });
        manager.logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void requestAuth(Context context, String sid) {
        LoginManager.getInstance().logOut();
    }
}
