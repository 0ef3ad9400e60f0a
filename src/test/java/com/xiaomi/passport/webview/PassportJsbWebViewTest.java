package com.xiaomi.passport.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A page's JavaScript call through the web view's bridge reaches the named method and gets its answer. */
@RunWith(RobolectricTestRunner.class)
public class PassportJsbWebViewTest {

    private static PassportJsbWebView.JsBridge bridgeOf(PassportJsbWebView view) {
        // What the page sees as window.PassportJsb.
        return (PassportJsbWebView.JsBridge) shadowOf(view).getJavascriptInterface(PassportJsbWebView.JS_INTERFACE_NAME);
    }

    @Test
    public void pageCallReachesMethodAndGetsItsResult() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PassportJsbWebView view = new PassportJsbWebView(activity);

        String answer = bridgeOf(view).invoke("goForwardAndSetResult",
                "{\"result\":-1,\"extraInfo\":{\"ticket\":\"t-1\"}}");

        JSONObject json = new JSONObject(answer);
        assertEquals(0, json.getInt("code"));
        assertTrue(json.getBoolean("data"));
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("t-1", shadow.getResultIntent().getStringExtra("ticket"));
    }

    @Test
    public void unknownMethodAndMissingParamAnswerErrorCodes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PassportJsbWebView view = new PassportJsbWebView(activity);

        JSONObject unknown = new JSONObject(bridgeOf(view).invoke("noSuchMethod", "{}"));
        assertEquals(PassportJsbWebView.CODE_NO_METHOD, unknown.getInt("code"));

        // A page outside an activity may not invalidate the account: the method refuses with 105.
        PassportJsbWebView detached = new PassportJsbWebView(RuntimeEnvironment.getApplication());
        JSONObject refused = new JSONObject(bridgeOf(detached).invoke("invalidateAccount", "{}"));
        assertEquals(105, refused.getInt("code"));

        JSONObject badJson = new JSONObject(bridgeOf(view).invoke("goBacks", "not json"));
        assertEquals(PassportJsbWebView.CODE_BAD_PARAMS, badJson.getInt("code"));
        assertFalse(activity.isFinishing());
    }
}
