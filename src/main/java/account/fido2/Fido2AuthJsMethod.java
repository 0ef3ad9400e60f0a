/*
 * Exposes a "fido2Auth" bridge method to web pages. invoke reads userId, authType and callbackId,
 * maps authType to an authenticator and starts an asynchronous FIDO2 authentication on a new
 * AccountFido2Helper. It then returns at once. The outcome reaches the page later through
 * JsbCallbackUtil.sendCallback under callbackId: code 0 with authToken on success, or code -1 on
 * error. The client field holds only the latest helper: each invoke releases the previous one, and
 * release drops the current one.
 */
package account.fido2;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.fido2sdk.common.SupportedAuthenticator;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONException;
import org.json.JSONObject;

import callback.ResultCallback;
import jsbridge.JsbCallbackUtil;
import jsbridge.JsbMethod;
import jsbridge.JsbMethodException;
import jsbridge.JsbMethodResult;
import common.Logger;

public class Fido2AuthJsMethod extends JsbMethod {
    private static final String TAG = "JsbMethodFido2Auth";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_AUTH_TYPE = "authType";
    private static final String KEY_CALLBACK_ID = "callbackId";
    private static final String KEY_RESULT_AUTH_TOKEN = "authToken";

    private AccountFido2Helper client;

    @Override
    public String getName() {
        return "fido2Auth";
    }

    @Override
    public JsbMethodResult invoke(PassportJsbWebView webView, JSONObject params) throws JsbMethodException {
        String userId = getParamsStringFieldOrThrow(params, KEY_USER_ID);
        // authType arrives as a string. A non-numeric value such as "abc" makes parseInt throw an
        // unchecked NumberFormatException, not a JsbMethodException.
        int authType = Integer.parseInt(getParamsStringFieldOrThrow(params, KEY_AUTH_TYPE));
        String callbackId = getParamsStringFieldOrThrow(params, KEY_CALLBACK_ID);
        Logger.info(TAG, "JsbMethodFido2Auth>>>userId=" + userId + "  authType=" + authType);
        SupportedAuthenticator.Authenticator authenticator = SupportedAuthenticator.Authenticator.fromAuthType(authType);
        // An unrecognized type is reported as error 105 before any helper is created or the
        // earlier one released.
        if (authenticator == null) {
            throw new JsbMethodException(105, "authType is not invalid");
        }
        // Releases the helper of any earlier call before replacing it, so client holds only the
        // latest call's helper.
        if (client != null) {
            client.release();
        }
        Context context = webView.getContext();
        // The final local lets the callback keep this call's helper even after a later invoke or
        // release reassigns client.
        final AccountFido2Helper helper = new AccountFido2Helper(context);
        client = helper;
        client.fido2Auth(userId, authenticator, new ResultCallback() {
            @Override
            public void onError(Throwable throwable) {
                Logger.warn(TAG, "onOperationException>>>", throwable);
                JSONObject result = new JSONObject();
                try {
                    result.put("code", -1);
                } catch (JSONException e) {
                    throw new IllegalStateException("should never happen", e);
                }
                JsbCallbackUtil.sendCallback(webView, callbackId, result);
                // handleError needs an Activity, so with any other context the page only gets the
                // -1 callback.
                if (context instanceof Activity) {
                    // This uses the helper that this invoke created and that reported the error.
                    helper.handleError((Activity) context, throwable);
                }
            }

            @Override
            public void onSuccess(Object result) {
                // The success result must be a String; any other type throws ClassCastException
                // here.
                String authToken = (String) result;
                Logger.info(TAG, "onOperationDone>>>");
                JSONObject resultJo = new JSONObject();
                try {
                    resultJo.put("code", 0);
                    resultJo.put(KEY_RESULT_AUTH_TOKEN, authToken);
                } catch (JSONException e) {
                    throw new IllegalStateException("should never happen", e);
                }
                JsbCallbackUtil.sendCallback(webView, callbackId, resultJo);
            }
        });
        // Returned before authentication finishes; the real result arrives asynchronously via
        // callbackId.
        return new JsbMethodResult(true);
    }

    @Override
    public void release(PassportJsbWebView webView) {
        Logger.info(TAG, "release>>>");
        // Releases the base class before releasing and clearing the helper, so a later invoke
        // starts with no helper to release.
        super.release(webView);
        if (client != null) {
            client.release();
            client = null;
        }
    }
}
