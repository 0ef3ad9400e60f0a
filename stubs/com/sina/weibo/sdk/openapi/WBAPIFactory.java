/*
 * Stand-in for the Weibo SDK (a sign-in SDK, not rebuilt): class com.sina.weibo.sdk.openapi.WBAPIFactory. Neither the
 * Weibo app nor Weibo's sign-in page is reachable here: authorize ends at once in the listener's
 * onError, and no activity result carries a Weibo answer.
 */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

public class WBAPIFactory {
    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            private AuthInfo mAuthInfo;

            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
                mAuthInfo = authInfo;
            }

            @Override
            public void authorize(Activity activity, WbAuthListener listener) {
                listener.onError(new UiError(-1, "Weibo sign-in is not available",
                        mAuthInfo == null ? "app not registered" : "app " + mAuthInfo.getAppKey()));
            }

            @Override
            public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
            }
        };
    }
}
