package com.xiaomi.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.system.Os;
import android.system.StructStatVfs;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.sns.master.SNSAuthProxyActivity;
import com.xiaomi.account.sns.weixin.WXEntryActivity;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.webview.CookieLoginUrlInterceptor;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import account.cloud.AppContextHolder;
import account.cloud.PassportWebViewIntents;
import account.cloud.WebViewIntentFactory;
import accountserver.AccountServer;
import j8.PassportParams;

/** A page in the passport web view calls the host's own methods by name through its JS bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PassportJsbWebViewActivityTest.StatvfsOs.class)
public class PassportJsbWebViewActivityTest {
    /** The host's free space for the app's disk check, which Robolectric's Os does not answer. */
    @Implements(Os.class)
    public static class StatvfsOs {
        @Implementation
        protected static StructStatVfs statvfs(String path) {
            File file = new File(path);
            long block = 4096;
            return new StructStatVfs(block, block, file.getTotalSpace() / block, file.getFreeSpace() / block,
                    file.getUsableSpace() / block, 0, 0, 0, 0, 0, 255);
        }
    }

    @Before
    public void setUp() {
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void thePageAsksTheHostWhetherAnAccountIsSignedInAndAnUnknownMethodIsRefused() throws Exception {
        ActivityController<PassportJsbWebViewActivity> controller = Robolectric.buildActivity(PassportJsbWebViewActivity.class,
                PassportWebViewIntents.createWebViewIntentForUrl(RuntimeEnvironment.getApplication(),
                        "https://account.vendor.example/fe/service/account"));
        shadowOf(controller.get()).setCallingPackage(RuntimeEnvironment.getApplication().getPackageName());
        PassportJsbWebViewActivity activity = controller.setup().get();
        PassportJsbWebView webView = findWebView(activity.findViewById(IdRes.web_view_container));
        Object bridge = shadowOf(webView).getJavascriptInterface(PassportJsbWebView.JS_INTERFACE_NAME);
        Method invoke = bridge.getClass().getMethod("invoke", String.class, String.class);

        JSONObject answer = new JSONObject((String) invoke.invoke(bridge, "isLoggedIn", "{}"));
        assertEquals(0, answer.getInt("code"));
        assertEquals(false, answer.get("data"));

        shadowOf(AccountManager.get(activity)).addAccount(new Account("1000001", "com.xiaomi"));
        answer = new JSONObject((String) invoke.invoke(bridge, "isLoggedIn", "{}"));
        assertEquals(true, answer.get("data"));

        answer = new JSONObject((String) invoke.invoke(bridge, "noSuchMethod", "{}"));
        assertEquals(PassportJsbWebView.CODE_NO_METHOD, answer.getInt("code"));
    }

    @Test
    public void thePageListsTheSocialSignInsAndGetsWeChatsAuthCodeThroughItsCallback() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        ActivityController<PassportJsbWebViewActivity> controller = Robolectric.buildActivity(PassportJsbWebViewActivity.class,
                PassportWebViewIntents.createWebViewIntentForUrl(RuntimeEnvironment.getApplication(),
                        "https://account.vendor.example/fe/service/account"));
        shadowOf(controller.get()).setCallingPackage(RuntimeEnvironment.getApplication().getPackageName());
        PassportJsbWebViewActivity activity = controller.setup().get();
        PassportJsbWebView webView = findWebView(activity.findViewById(IdRes.web_view_container));
        Object bridge = shadowOf(webView).getJavascriptInterface(PassportJsbWebView.JS_INTERFACE_NAME);
        Method invoke = bridge.getClass().getMethod("invoke", String.class, String.class);

        JSONObject answer = new JSONObject((String) invoke.invoke(bridge, "getSupportedSNSList", "{}"));
        assertEquals(0, answer.getInt("code"));
        assertEquals("[\"WEIXIN\"]", answer.get("data").toString());

        answer = new JSONObject((String) invoke.invoke(bridge, "getSNSAuthResult", "{\"snsType\":\"weixin\"}"));
        assertEquals(PassportJsbWebView.CODE_BAD_PARAMS, answer.getInt("code"));

        answer = new JSONObject((String) invoke.invoke(bridge, "getSNSAuthResult",
                "{\"snsType\":\"weixin\",\"callbackId\":\"onSnsAuth\"}"));
        assertEquals(0, answer.getInt("code"));
        Intent proxy = shadowOf(activity).getNextStartedActivity();
        assertEquals(SNSAuthProxyActivity.class.getName(), proxy.getComponent().getClassName());
        Robolectric.buildActivity(SNSAuthProxyActivity.class, proxy).create();
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", 0).putExtra("code", "wx-code-9")
                .putExtra("state", activity.getString(R.string.sns_state_wx))).create();
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("\"onSnsAuth\"") && script.contains("\"authCode\":\"wx-code-9\""));
    }

    @Test
    public void autoLoginCookiesAndAWebLoginAreTakenOnlyForTheAccountServer() throws Exception {
        AccountServer server = TestAccounts.startServer();
        try {
            String userId = TestAccounts.registerAndSignIn(server, "+8613800000171");
            String outside = "https://shop.other.test/";
            Intent link = WebViewIntentFactory.buildViewIntent(new PassportParams.PassportParamsBuilder()
                    .setUrl(server.baseUrl() + "/fe/service/account")
                    .setCookieParams(PassportParams.CookieParams.create(outside, false, "passportapi")).build(), null)
                    .setClass(RuntimeEnvironment.getApplication(), PassportJsbWebViewActivity.class);
            PassportJsbWebViewActivity page = TestAccounts.startOwn(PassportJsbWebViewActivity.class, link);
            PassportJsbWebView webView = findWebView(page.findViewById(IdRes.web_view_container));
            assertTrue(TestAccounts.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null));
            String cookies = CookieManager.getInstance().getCookie(outside);
            assertFalse(cookies, cookies != null && cookies.contains("serviceToken"));

            // Pages that hold the account's pass token in their own cookies.
            AccountManagerHelper helper = AccountManagerHelper.get(page);
            CookieLoginUrlInterceptor interceptor = new CookieLoginUrlInterceptor(page, null);
            for (String url : new String[] {outside, server.baseUrl() + "/fe/done"}) {
                CookieManager.getInstance().setCookie(url, "userId=" + userId);
                CookieManager.getInstance().setCookie(url, "passToken=pt-web-7");
            }
            assertFalse(interceptor.shouldIntercept(page, outside));
            assertNotEquals("pt-web-7", helper.getPassToken(helper.getXiaomiAccount()));
            assertTrue(interceptor.shouldIntercept(page, server.baseUrl() + "/fe/done"));
            assertEquals("pt-web-7", helper.getPassToken(helper.getXiaomiAccount()));
        } finally {
            server.stop();
        }
    }

    /**
     * The identity page that {@code identityPage} opens, played as its script does: the password to the
     * server's /pass/identity/confirm, then the token it gives as the page's result through the bridge.
     * Answers the page, finished with that result.
     */
    static PassportJsbWebViewActivity confirmIdentity(AccountServer server, Intent identityPage, String password)
            throws Exception {
        PassportJsbWebViewActivity page = TestAccounts.startOwn(PassportJsbWebViewActivity.class, new Intent(identityPage));
        Map<String, String> form = new HashMap<>();
        form.put("session", Uri.parse(identityPage.getStringExtra("url")).getQueryParameter("session"));
        form.put("hash", AccountApi.passwordHash(password));
        String token = new JSONObject(SimpleRequest.postAsString(server.baseUrl() + "/pass/identity/confirm", form, null, true)
                .getBody()).getJSONObject("data").getString("identityAuthToken");
        Object bridge = shadowOf(findWebView(page.findViewById(IdRes.web_view_container)))
                .getJavascriptInterface(PassportJsbWebView.JS_INTERFACE_NAME);
        bridge.getClass().getMethod("invoke", String.class, String.class).invoke(bridge, "goForwardAndSetResult",
                new JSONObject().put("result", -1).put("extraInfo", new JSONObject().put("identityAuthToken", token)).toString());
        assertTrue(page.isFinishing());
        return page;
    }

    static PassportJsbWebView findWebView(View view) {
        if (view instanceof PassportJsbWebView) {
            return (PassportJsbWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PassportJsbWebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
