/*
 * Bridges a page's getSNSAuthResult call to a third-party authorization flow and reports the
 * outcome later. invoke checks that the WebView sits in an Activity and reads snsType and
 * callbackId. It then hands the Activity, the extras of the launching Intent and an anonymous
 * callback to SnsLoginHelper.startSnsLogin. The call returns true at once; the real outcome
 * reaches the page when one of the four callback methods builds a JSON object and sends it through
 * JsbCallbackUtil under the same callbackId.
 */
package passport.jsb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.account.sns.lib.SNSAuthError;
import com.xiaomi.account.sns.lib.SNSAuthResult;
import com.xiaomi.account.sns.lib.AuthType;
import com.xiaomi.account.sns.lib.SNSAuthCallback;
import com.xiaomi.account.sns.lib.SNSPlatform;
import com.xiaomi.passport.webview.PassportJsbWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import encoding.ByteEncoder;
import jsbridge.JsbCallbackUtil;
import jsbridge.PassportJsbMethod;
import jsbridge.PassportJsbMethodException;
import jsbridge.PassportJsbMethodResult;
import snslogin.SnsLoginHelper;
import common.Logger;

/**
 * <pre>
 * 拉起三方授权以获取授权结果
 * 参数: snsType, callbackId
 *
 * 授权结果通过callbackId回调:
 * 	1. 授权成功: {authSuccess: true, state: xxx, authCode或authToken: xxx}
 * 	2. 授权失败: {authError: true}
 * 	3. 授权取消: {authCancel: true}
 * 	4. 三方服务不可用: {authServiceUnavailable: true}
 * </pre>
 */
public class GetSnsAuthResultMethod extends PassportJsbMethod {
    /**
     * Created lazily on the first invoke and then reused by later calls on this instance.
     */
    private SnsLoginHelper snsAuthHelper;

    @Override
    public String getName() {
        return "getSNSAuthResult";
    }

    @Override
    public PassportJsbMethodResult invoke(final PassportJsbWebView view, JSONObject data) throws PassportJsbMethodException {
        // The flow is started from an Activity, so a WebView whose context is not one fails early
        // with error code 105, before any parameter is read.
        if (!(view.getContext() instanceof Activity)) {
            throw new PassportJsbMethodException(105, "WebView not attach activity");
        }

        Activity activity = (Activity) view.getContext();

        if(this.snsAuthHelper == null) {
            this.snsAuthHelper = new SnsLoginHelper();
        }

        // Both parameters are read through getParamsStringFieldOrThrow; its exception ends invoke
        // before anything is launched.
        String snsType = getParamsStringFieldOrThrow(data, "snsType");
        final String callbackId = getParamsStringFieldOrThrow(data, "callbackId");

        Intent intent = activity.getIntent();
        // Extras of the Intent that started this Activity are forwarded to the login flow; a
        // missing Intent gives a null bundle instead of an exception.
        final Bundle bundle = intent == null ? null : intent.getExtras();
        // snsType is upper-cased with Locale.ROOT, so "wechat" becomes "WECHAT" whatever the
        // device locale (a Turkish locale would otherwise give a dotted capital I); a name with no
        // matching SNSPlatform constant makes valueOf throw IllegalArgumentException.
        SnsLoginHelper.startSnsLogin(activity,"passportapi", SNSPlatform.valueOf(snsType.toUpperCase(Locale.ROOT)), new SNSAuthCallback() {
            @Override
            public void onSuccess(SNSAuthResult authResult) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("authSuccess", true);
                    JSONObject stateJsonObject = new JSONObject();
                    // state packs sid, the URL-encoded redirect callback and appid into one JSON
                    // string, whose bytes ByteEncoder then encodes; sid and appid both take the
                    // same clientId.
                    stateJsonObject.put("sid", authResult.config.clientId);
                    String callback = authResult.config.redirectUrl;
                    // A null redirectUrl becomes an empty string because URLEncoder.encode throws
                    // NullPointerException on null.
                    if (callback == null) {
                        callback = "";
                    }
                    stateJsonObject.put("callback", URLEncoder.encode(callback, "UTF-8"));
                    stateJsonObject.put("appid", authResult.config.clientId);
                    // getBytes() uses the platform default charset, which on Android is UTF-8.
                    jsonObject.put("state", ByteEncoder.encode(stateJsonObject.toString().getBytes()));
                    // Only CODE platforms report the credential as authCode; every other auth type
                    // reports it as authToken, so the page has to check both keys.
                    if (authResult.config.platform.authType == AuthType.CODE) {
                        jsonObject.put("authCode", authResult.credential);
                    }
                    else {
                        jsonObject.put("authToken", authResult.credential);
                    }
                } catch (JSONException e) {
                    // Putting booleans and strings, and encoding with "UTF-8", do not fail in
                    // practice, so such a failure is rethrown unchecked instead of being reported
                    // to the page.
                    throw new IllegalStateException("should never happen", e);
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException("should never happen", e);
                }

                JsbCallbackUtil.sendCallback(view, callbackId, jsonObject);
            }

            @Override
            public void onCancel() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("authCancel", true);
                } catch (JSONException e) {
                    throw new IllegalStateException("should never happen", e);
                }
                JsbCallbackUtil.sendCallback(view, callbackId, jsonObject);
            }

            @Override
            public void onError(SNSAuthError error) {
                // Only this branch logs; the error detail is not passed on, and the page receives
                // just authError true.
                Logger.log("PassportJsbMethodGetSNSAuthResult", error.toString());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("authError", true);
                } catch (JSONException e) {
                    throw new IllegalStateException("should never happen", e);
                }
                JsbCallbackUtil.sendCallback(view, callbackId, jsonObject);
            }

            @Override
            public void onServiceUnavailable() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("authServiceUnavailable", true);
                } catch (JSONException e) {
                    throw new IllegalStateException("should never happen", e);
                }
                JsbCallbackUtil.sendCallback(view, callbackId, jsonObject);
            }
        }, bundle);
        // true only means the flow was launched; the outcome arrives later through callbackId.
        return new PassportJsbMethodResult(true);
    }
}
