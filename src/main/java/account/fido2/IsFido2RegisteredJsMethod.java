/*
 * Exposes an "isRegisteredFido2" bridge method. It reads callbackId and userId, starts an
 * asynchronous registration check on a new AccountFido2Helper and returns at once. The answer goes
 * back to the page through JsbCallbackUtil.sendCallback under callbackId, as a JSON object with an
 * isRegistered field. The client field holds the latest helper: each invoke releases the previous
 * one, and release clears it.
 */
package account.fido2;

import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONException;
import org.json.JSONObject;

import callback.ResultCallback;
import jsbridge.JsbCallbackUtil;
import jsbridge.JsbMethod;
import jsbridge.JsbMethodResult;
import common.Logger;

public class IsFido2RegisteredJsMethod extends JsbMethod {
    private static final String TAG = "JsbMethodIsFido2Registered";
    private static final String KEY_CALLBACK_ID = "callbackId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_RESULT_IS_FIDO2_REGISTERED = "isRegistered";

    private AccountFido2Helper client;

    @Override
    public String getName() {
        return "isRegisteredFido2";
    }

    @Override
    public JsbMethodResult invoke(PassportJsbWebView webView, JSONObject params) {
        String callbackId = getParamsStringFieldOrThrow(params, KEY_CALLBACK_ID);
        String userId = getParamsStringFieldOrThrow(params, KEY_USER_ID);
        Logger.info(TAG, "JsbMethodIsFido2Registered>>>userId=" + userId);

        // Releases any earlier call's helper before replacing it, so only the newest check keeps a
        // helper in client.
        if (client != null) {
            client.release();
        }
        client = new AccountFido2Helper(webView.getContext());
        client.isRegistered(userId, true, AccountFido2Helper.UsageScene.JSB.value, new ResultCallback() {

            @Override
            public void onError(Throwable throwable) {
                Logger.warn(TAG, "onOperationException>>>", throwable);
                JSONObject result = new JSONObject();
                try {
                    // Errors are sent as isRegistered false, so the page cannot tell a failed
                    // check from an unregistered user.
                    result.put(KEY_RESULT_IS_FIDO2_REGISTERED, false);
                } catch (JSONException e) {
                    throw new IllegalStateException("should never happen", e);
                }
                JsbCallbackUtil.sendCallback(webView, callbackId, result);
            }

            @Override
            public void onSuccess(Object result) {
                // If the result is null, JSONObject.put removes the key, and the page gets an
                // object without isRegistered.
                Boolean isFido2Registered = (Boolean) result;
                Logger.info(TAG, "onOperationDone>>>result=" + isFido2Registered);
                JSONObject resultJo = new JSONObject();
                try {
                    resultJo.put(KEY_RESULT_IS_FIDO2_REGISTERED, isFido2Registered);
                } catch (JSONException e) {
                    throw new IllegalStateException("should never happen", e);
                }
                JsbCallbackUtil.sendCallback(webView, callbackId, resultJo);
            }
        });
        return new JsbMethodResult(true);
    }

    @Override
    public void release(PassportJsbWebView webView) {
        Logger.info(TAG, "release>>>");
        // Releases the base class before releasing and clearing the helper, leaving client null
        // for the next invoke.
        super.release(webView);
        if (client != null) {
            client.release();
            client = null;
        }
    }
}
