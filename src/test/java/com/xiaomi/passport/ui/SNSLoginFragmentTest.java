package com.xiaomi.passport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.passport.sns.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.utils.DeviceIdHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import accountserver.AccountServer;

/**
 * The web bind page: a WeChat user bound to no account is bound, on the server's bind page, to the
 * account just signed in, and the page hands that account on as signed in; a bind state the server
 * never gave is refused by the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SNSLoginFragmentTest {
    private AccountServer server;

    /** The sign-in screen that hosts the bind page. */
    public static class Host extends FragmentActivity implements BaseFragment.OnLoginInterface {
        AccountInfo signedIn;

        @Override
        public void onLoginSuccess(AccountInfo accountInfo, boolean passwordLogin) {
            signedIn = accountInfo;
        }

        @Override
        public void onCheckPhoneIsActivated(BaseFragment.PhoneActivatedResultRunnable resultRunnable) {
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestAccounts.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AccountInfo signIn(String phone) throws Exception {
        String userId = TestAccounts.register(server, phone, TestAccounts.PASSWORD);
        AccountInfo info = DeviceIdHelper.loginByPassword(new PasswordLoginParams.Builder()
                .setUserId(userId).setPassword("s3cret-Pass").setServiceId("passportapi").build());
        // As the sign-in screen hands it to the bind page: the passport service token as auth token.
        return new AccountInfo.Builder().userId(userId).encryptedUserId(info.getEncryptedUserId())
                .authToken(info.getServiceToken()).build();
    }

    /** The state of a WeChat sign-in that the server found bound to no account. */
    private SNSBindParameter unboundWeChat(String code) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("platform", "WEIXIN");
        form.put("credential", code);
        JSONObject data = new JSONObject(SimpleRequest.postAsString(server.baseUrl() + "/sns/login/load", form, null, true)
                .getBody()).getJSONObject("data");
        return new SNSBindParameter.Builder().setState(data.getString("state")).setRefreshToken(data.getString("bindUrl")).build();
    }

    /** Opens the bind page in a host; returns the page's answer: where it redirects, or null. */
    private String openBindPage(Host host, AccountInfo account, SNSBindParameter bind) throws Exception {
        showBindPage(host, account, bind);
        return bindPageAnswer(host, bind);
    }

    private void showBindPage(Host host, AccountInfo account, SNSBindParameter bind) {
        Bundle args = new Bundle();
        args.putParcelable("sns_bind_parameter", bind);
        args.putParcelable(SNSControl.EXTRA_ACCOUNT_INFO, account);
        SNSLoginFragment page = new SNSLoginFragment();
        page.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
    }

    /** The answer of the bind page that the host shows. */
    private String bindPageAnswer(Host host, SNSBindParameter bind) throws Exception {
        WebView webView = host.findViewById(R.id.sns_webview2);
        assertEquals(bind.refreshToken, shadowOf(webView).getLastLoadedUrl());
        // What the web view sends and gets: the page with its cookies, its redirect.
        HttpURLConnection connection = (HttpURLConnection) new URL(bind.refreshToken).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(bind.refreshToken));
        String location = connection.getResponseCode() == 302 ? connection.getHeaderField("Location") : null;
        connection.disconnect();
        if (location != null) {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }

    @Test
    public void theBindPageBindsWeChatToTheSignedInAccount() throws Exception {
        AccountInfo first = signIn("+8613800000191");
        AccountInfo second = signIn("+8613800000192");
        SNSBindParameter bind = unboundWeChat("wx-user-9");

        Host forged = Robolectric.buildActivity(Host.class).setup().get();
        assertNull(openBindPage(forged, first, new SNSBindParameter.Builder().setState("never-given")
                .setRefreshToken(bind.refreshToken).build()));
        assertNull(forged.signedIn);

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertEquals(server.baseUrl() + "/sns/bind/finish", openBindPage(host, second, bind));
        assertEquals(second.getUserId(), host.signedIn.getUserId());
        Map<String, String> form = new HashMap<>();
        form.put("platform", "WEIXIN");
        form.put("credential", "wx-user-9");
        JSONObject answer = new JSONObject(SimpleRequest.postAsString(server.baseUrl() + "/sns/login/load", form, null, true).getBody());
        assertEquals(second.getUserId(), answer.getJSONObject("data").getString("userId"));
        assertTrue(answer.getInt("code") == 0);
    }

    @Test
    public void aBindPageRecreatedBeforeTheBindStillHandsTheAccountOn() throws Exception {
        AccountInfo account = signIn("+8613800000193");
        SNSBindParameter bind = unboundWeChat("wx-user-10");
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        showBindPage(controller.get(), account, bind);

        controller.recreate();
        assertEquals(server.baseUrl() + "/sns/bind/finish", bindPageAnswer(controller.get(), bind));
        assertEquals(account.getUserId(), controller.get().signedIn.getUserId());
    }
}
