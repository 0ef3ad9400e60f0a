package com.xiaomi.account.sns.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xiaomi.account.sns.lib.SNSAuthConfig;
import com.xiaomi.account.sns.lib.SNSAuthError;
import com.xiaomi.account.sns.lib.SNSAuthHandler;
import com.xiaomi.account.sns.lib.SNSAuthResult;
import com.xiaomi.account.sns.lib.SNSPlatform;

import org.json.JSONObject;

/**
 * QQ sign-in through the QQ SDK: the answer's "access_token" is the credential (the platform signs
 * in by TOKEN). An answer without one counts as an error.
 */
public class SNSQQAuth extends SNSAuthHandler implements IUiListener {
    private final Tencent tencent;

    public SNSQQAuth(Context context, String sid) {
        super(new SNSAuthConfig(SNSPlatform.QQ, sid, null, null));
        tencent = Tencent.createInstance(config.clientId, context.getApplicationContext());
    }

    @Override
    protected void doAuth(Activity activity) {
        tencent.login(activity, "get_simple_userinfo", this);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void requestAuth(Context context, String sid) {
        tencent.logout(context);
    }

    @Override
    public void onComplete(Object response) {
        String token = response instanceof JSONObject ? ((JSONObject) response).optString("access_token") : null;
        if (TextUtils.isEmpty(token)) {
            callback.onError(new SNSAuthError(new IllegalStateException("no access_token in " + response)));
        } else {
            callback.onSuccess(new SNSAuthResult(config, token));
        }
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
