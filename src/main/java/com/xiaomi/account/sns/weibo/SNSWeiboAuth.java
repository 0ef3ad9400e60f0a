package com.xiaomi.account.sns.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.xiaomi.account.sns.lib.SNSAuthConfig;
import com.xiaomi.account.sns.lib.SNSAuthError;
import com.xiaomi.account.sns.lib.SNSAuthHandler;
import com.xiaomi.account.sns.lib.SNSAuthResult;
import com.xiaomi.account.sns.lib.SNSPlatform;

/**
 * Weibo sign-in through the Weibo SDK: the access token it gives is the credential (the platform
 * signs in by TOKEN).
 */
public class SNSWeiboAuth extends SNSAuthHandler implements WbAuthListener {
    private final IWBAPI api;

    public SNSWeiboAuth(Context context, String sid) {
        super(new SNSAuthConfig(SNSPlatform.WEIBO, sid, null, null));
        api = WBAPIFactory.createWBAPI(context);
        api.registerApp(context, new AuthInfo(context, config.clientId, config.redirectUrl, "all"));
    }

    @Override
    protected void doAuth(Activity activity) {
        api.authorize(activity, this);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        api.authorizeCallback(activity, requestCode, resultCode, data);
    }

    @Override
    public void requestAuth(Context context, String sid) {
        // The token is kept only in the result handed on; the SDK holds no session to end.
    }

    @Override
    public void onComplete(Oauth2AccessToken token) {
        callback.onSuccess(new SNSAuthResult(config, token.getAccessToken()));
    }

    @Override
    public void onError(UiError error) {
        callback.onError(new SNSAuthError(new IllegalStateException(error.errorCode + " : " + error.errorMessage)));
    }

    @Override
    public void onCancel() {
        callback.onCancel();
    }
}
