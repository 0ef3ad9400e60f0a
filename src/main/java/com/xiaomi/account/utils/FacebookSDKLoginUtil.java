/*
 * Runs a Facebook SDK login and turns the returned access token into an SNSLoginParameter for a
 * subclass. loginByFaceBook creates a fresh CallbackManager, logs out any current Facebook
 * session, registers a callback and starts a read-permission login. The host activity must forward
 * its activity results to onFacebookLoginResult so the SDK can deliver the outcome. On success,
 * updateSNSTypeIfRequired runs first, then the parameter goes to onFacebookLoginCalled. Cancel and
 * error are only logged.
 */
package com.xiaomi.account.utils;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.xiaomi.passport.sns.snscorelib.internal.entity.SNSLoginParameter;

import java.util.ArrayList;
import java.util.List;

import miui.cloud.common.XLogger;

public abstract class FacebookSDKLoginUtil {
    private String EMAIL = "email";
    private String PUBLIC_PROFILE = "public_profile";

    /**
     * Replaced on each loginByFaceBook call; onFacebookLoginResult routes results through
     * whichever instance is current.
     */
    private CallbackManager mCallbackManager;

    // subclasses may override this to add extra login scopes
    public List<String> getScopeFromCurrentActivity() {
        return new ArrayList<>();
    }

    // hook for subclasses, does nothing by default
    public void updateSNSTypeIfRequired() {
    }

    public void loginByFaceBook(final Activity target) {
        XLogger.logi(getTag(), "loginByFaceBook..start");

        mCallbackManager = CallbackManager.Factory.create();
        LoginManager manager = LoginManager.getInstance();

        // Logging out the existing token makes the login below request a new one.
        if (AccessToken.getCurrentAccessToken() != null) {
            manager.logOut();
        }

        manager.registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        String token = accessToken.getToken();

                        // The token comes from the SDK result; the request start time is the
                        // current epoch milliseconds as a string.
                        SNSLoginParameter parameter = new SNSLoginParameter.Builder().
                                token(token).
                                sid("passportapi").
                                appid("YOUR_FACEBOOK_APP_ID").
                                region(MiuiBuild.getRegion()).
                                requestStartTime(String.valueOf(System.currentTimeMillis())).
                                snsVersionName(" facebookSdk/4.35.0").build();

                        // The subclass hook runs before the parameter is handed over, so any state
                        // it sets is in place when onFacebookLoginCalled runs.
                        updateSNSTypeIfRequired();
                        onFacebookLoginCalled(parameter);
                    }

                    @Override
                    public void onCancel() {
                        // The subclass is not notified here or on error; only a log line is
                        // written.
                        XLogger.logi(getTag(), "facebook..onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        XLogger.logi(getTag(), "facebook..onError=" + error.toString());
                    }
                });

        // Copies the subclass list so it is not changed, then adds "email" and "public_profile"
        // only if they are absent, which avoids duplicates.
        List<String> permissions = new ArrayList<String>(getScopeFromCurrentActivity());

        if (!permissions.contains(EMAIL)) {
            permissions.add(EMAIL);
        }

        if (!permissions.contains(PUBLIC_PROFILE)) {
            permissions.add(PUBLIC_PROFILE);
        }

        manager.logInWithReadPermissions(target, permissions);
    }

    /**
     * Results arriving before any login has started are dropped, because no CallbackManager exists
     * yet.
     */
    public void onFacebookLoginResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public abstract String getTag();

    public abstract void onFacebookLoginCalled(SNSLoginParameter parameter);

}
