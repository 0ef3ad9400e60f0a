package snslogin;

import static com.xiaomi.account.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.sns.lib.SNSPlatform;
import com.xiaomi.account.sns.master.SNSAuthProxyActivity;
import com.xiaomi.account.sns.weixin.WXEntryActivity;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.sns.snscorelib.internal.entity.SNSBindParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import account.cloud.AppContextHolder;
import accountserver.AccountServer;
import login.callback.AccountLoginCallback;
import login.callback.AuthServiceCallback;
import snsapi.SnsLoginApi;

/**
 * WeChat sign-in through the social sign-in proxy: bound to the signed-in account, the same WeChat
 * user then signs in to that account; one bound to no account is sent to the bind page.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsLoginTest {
    private static final String PHONE = "+8613800000071";
    private AccountServer server;
    private Context context;
    private String userId;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void signInWithWeChatInstalled() throws Exception {
        server = TestAccounts.startServer();
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        userId = TestAccounts.registerAndSignIn(server, PHONE);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(weChat);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The proxy that {@code host} started runs WeChat's sign-in, and WeChat answers with {@code code}. */
    private void weChatAnswers(Activity host, String code) {
        Intent proxy = shadowOf(host).getNextStartedActivity();
        assertEquals(SNSAuthProxyActivity.class.getName(), proxy.getComponent().getClassName());
        controllers.add(Robolectric.buildActivity(SNSAuthProxyActivity.class, proxy).create());
        controllers.add(Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", 0)
                .putExtra("code", code).putExtra("state", context.getString(R.string.sns_state_wx))).create());
    }

    private static class LoginResult implements AccountLoginCallback {
        AccountInfo account;
        Throwable error;

        public void onLoginSuccess(AccountInfo accountInfo) {
            account = accountInfo;
        }

        public void onLoginError(Throwable ex) {
            error = ex;
        }

        public void onAuthError() {
            error = new AssertionError("auth error");
        }

        public void onAuthCancel() {
            error = new AssertionError("auth cancelled");
        }

        public void onServiceUnavailable() {
            error = new AssertionError("service unavailable");
        }
    }

    private LoginResult signInWithWeChat(String code) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginResult result = new LoginResult();
        SnsLoginHelper.loginWithSnsCallback(host, "passportapi", SNSPlatform.WEIXIN, result);
        weChatAnswers(host, code);
        waitFor(() -> result.account != null || result.error != null);
        return result;
    }

    @Test
    public void weChatBoundToTheAccountSignsInToIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Throwable> errors = new ArrayList<>();
        SnsLoginHelper.loginWithSns(host, "passportapi", SNSPlatform.WEIXIN, new AuthServiceCallback() {
            public void onAuthError() {
                errors.add(new AssertionError("auth error"));
            }

            public void onAuthCancel() {
                errors.add(new AssertionError("auth cancelled"));
            }

            public void onServiceUnavailable() {
                errors.add(new AssertionError("service unavailable"));
            }

            public void onError(Throwable ex) {
                errors.add(ex);
            }
        });
        weChatAnswers(host, "wx-code-1");
        waitFor(() -> host.isFinishing() || !errors.isEmpty());
        assertEquals(new ArrayList<Throwable>(), errors);
        Intent finishPage = shadowOf(host).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/sns/bind/finish", finishPage.getStringExtra("url"));

        LoginResult result = signInWithWeChat("wx-code-1");
        assertNotNull(String.valueOf(result.error), result.account);
        assertEquals(userId, result.account.getUserId());
        assertNotNull(result.account.getServiceToken());
    }

    @Test
    public void weChatBoundToNoAccountGoesToTheBindPage() {
        LoginResult result = signInWithWeChat("wx-code-2");
        assertTrue(String.valueOf(result.error), result.error instanceof SnsLoginApi.RedirectToWebLoginException);
        SNSBindParameter bind = ((SnsLoginApi.RedirectToWebLoginException) result.error).getBindParameter();
        assertNotNull(bind.state);
        assertEquals(server.baseUrl() + "/sns/bind/page", bind.refreshToken);
    }
}
