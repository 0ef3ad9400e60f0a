/*
 * Turns login UI events from the Tencent SDK into SNSAuthCallback calls. A completion counts as
 * success only if it is a JSONObject with a non-empty "access_token", which becomes a TOKEN-type
 * SNSAuthResult. Any other completion, and every SDK error, reports onError, while a cancel is
 * passed straight through.
 */
package com.xiaomi.passport.ui.internal;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.xiaomi.passport.callback.SNSAuthCallback;
import com.xiaomi.passport.sns.SNSAuthConfig;
import com.xiaomi.passport.sns.SNSAuthResult;

import org.json.JSONException;
import org.json.JSONObject;

import sns.SNSAuthType;

public class QQUiListener implements IUiListener {

    public final Context context;
    public final SNSAuthConfig config;
    public final SNSAuthCallback callback;

    public QQUiListener(Context context, SNSAuthConfig config, SNSAuthCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void onComplete(Object o) {
        boolean hasCallback = false;

        if (o instanceof JSONObject) {
            JSONObject json = (JSONObject) o;
            String token = null;
            // getString throws when the key is absent; the exception is swallowed so token stays
            // null and the flow falls to onError.
            try {
                token = json.getString("access_token");
            } catch (JSONException ex) {
                // ignored.
            }

            if (!TextUtils.isEmpty(token)) {
                callback.onSuccess(new SNSAuthResult(config, token, SNSAuthType.TOKEN));
                hasCallback = true;
            }
        }

        // Guarantees one callback per completion: non-JSON input, a missing token and an empty
        // token all end here.
        if (!hasCallback) {
            callback.onError();
        }
    }

    @Override
    public void onCancel() {
        callback.onCancel();
    }

    @Override
    public void onError(UiError uiError) {
        callback.onError();
    }
}
