package com.xiaomi.passport.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.xiaomi.account.jsb.JsbMethodSetTransactionResult;
import com.xiaomi.passport.jsb.ParcelablePassportJsbMethod;
import com.xiaomi.passport.utils.AppInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import account.cloud.PassportWebViewIntents;
import j8.PassportParams;

/** A caller's page settings and bridge method survive the page's intent, and the page can call that method. */
@RunWith(RobolectricTestRunner.class)
public class PassportParamsIntentTest {

    /** Remembers its answer in a static field, since the page gets a parcelled copy. */
    public static class RecordingCb implements JsbMethodSetTransactionResult.TransactionResultCb {
        static String lastResult;

        @Override
        public boolean onTransactionResult(String type, String result) {
            lastResult = type + ":" + result;
            return true;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Creator<RecordingCb> CREATOR = new Creator<RecordingCb>() {
            @Override
            public RecordingCb createFromParcel(Parcel source) {
                return new RecordingCb();
            }

            @Override
            public RecordingCb[] newArray(int size) {
                return new RecordingCb[size];
            }
        };
    }

    @Test
    public void paramsAndMethodCrossTheIntentAndThePageCallsTheMethod() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PassportParams sent = new PassportParams.PassportParamsBuilder()
                .setUrl("https://account.xiaomi.com/invite")
                .setHelper(PassportParams.PassportParamsHelper.create(AppInfo.DEFAULT, true, "passport_h5"))
                .setRequestOptions(PassportParams.RequestOptionsParams.create("native", "Invite"))
                .setExtraParams(PassportParams.ExtraParams.create(null, null,
                        new ParcelablePassportJsbMethod[]{new JsbMethodSetTransactionResult(new RecordingCb())}))
                .build();
        Intent intent = PassportWebViewIntents.createWebViewIntent(activity, sent);

        // As another process would receive it.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        PassportParams params = PassportParams.fromIntent(received).build();
        assertEquals("https://account.xiaomi.com/invite", params.url);
        assertEquals("native", params.requestOptions.style);
        assertEquals("Invite", params.requestOptions.title);
        assertEquals("passport_h5", params.defaultParams.autoLoginSid);
        assertTrue(params.defaultParams.fillCookies);
        assertEquals(1, params.extraParams.jsbMethods.length);

        PassportJsbWebView view = new PassportJsbWebView(activity);
        view.addJsbMethod(params.extraParams.jsbMethods[0]);
        PassportJsbWebView.JsBridge bridge = (PassportJsbWebView.JsBridge)
                shadowOf(view).getJavascriptInterface(PassportJsbWebView.JS_INTERFACE_NAME);
        JSONObject answer = new JSONObject(bridge.invoke("setTransactionResult",
                "{\"type\":\"nearFieldShare\",\"result\":\"{}\"}"));
        assertTrue(answer.getBoolean("data"));
        assertEquals("nearFieldShare:{}", RecordingCb.lastResult);
    }
}
