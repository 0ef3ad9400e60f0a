package snslogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.sns.lib.SNSPlatform;
import com.xiaomi.account.sns.master.SNSAuthProxyActivity;
import com.xiaomi.account.sns.weixin.WXEntryActivity;
import com.xiaomi.account.ui.AccountSettingsActivity;
import com.xiaomi.account.ui.LoginActivity;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.passport.v2.ui.PasswordLoginFragment;
import com.xiaomi.passport.widget.PasswordView;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import account.cloud.AppContextHolder;
import accountserver.AccountServer;
import login.callback.AuthServiceCallback;

/**
 * WeChat sign-in from the login screen, through the social sign-in proxy: bound to the signed-in
 * account, the same WeChat user signs in to that account once the licence is ticked; one bound to no
 * account is sent to sign in by password and then to the bind page.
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
        settle();
        server.stop();
    }

    /**
     * Lets the app's requests on their way (the config fetches among them) end on this test's main looper, as the
     * process goes on running them: one left in flight keeps its config key marked as requested for the next test.
     */
    private static void settle() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) ExecutorUtil.getExecutor();
        waitFor(() -> executor.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each step here is a few round trips to the server: up to 20 seconds on a busy machine. */
    private static void waitFor(BooleanSupplier done) {
        TestAccounts.waitFor(done, 1000);
    }

    /** The proxy that {@code host} started runs WeChat's sign-in, and WeChat answers with {@code code}. */
    private void weChatAnswers(Activity host, String code) {
        Intent proxy = shadowOf(host).getNextStartedActivity();
        assertEquals(SNSAuthProxyActivity.class.getName(), proxy.getComponent().getClassName());
        controllers.add(Robolectric.buildActivity(SNSAuthProxyActivity.class, proxy).create());
        controllers.add(Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", 0)
                .putExtra("code", code).putExtra("state", context.getString(R.string.sns_state_wx))).create());
    }

    /**
     * Signed out, the login screen as the launcher opens it, with a login type that offers social sign-in;
     * the screen is on its password page with WeChat shown.
     */
    private LoginActivity loginScreenFromLauncher() throws Exception {
        AccountManager.get(context).removeAccountExplicitly(AccountManagerHelper.get(context).getXiaomiAccount());
        server.putConfig("register", null, new JSONObject().put("methodsType", 4));
        settle(); // the login screen fetches the config anew, which one still on its way would drop
        Activity launcher = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        return loginScreen(shadowOf(launcher).getNextStartedActivity());
    }

    /** The login screen that {@code intent} opens, the app's own package its referrer, on its password page. */
    private LoginActivity loginScreen(Intent intent) {
        LoginActivity login = TestAccounts.startReferred(LoginActivity.class, intent);
        waitFor(() -> passwordPage(login) != null);
        assertTrue(passwordPage(login).findViewById(R.id.wx_login).isShown());
        return login;
    }

    private static View passwordPage(LoginActivity login) {
        Fragment page = login.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return page instanceof PasswordLoginFragment ? page.getView() : null;
    }

    /** With the licence ticked, taps WeChat on the login screen, and WeChat answers with {@code code}. */
    private void signInWithWeChat(LoginActivity login, String code) {
        ((CheckBox) passwordPage(login).findViewById(R.id.ph_agreement_checkbox)).setChecked(true);
        passwordPage(login).findViewById(R.id.wx_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        weChatAnswers(login, code);
    }

    @Test
    public void weChatBoundToTheAccountSignsInToItFromTheLoginScreen() throws Exception {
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

        LoginActivity login = loginScreenFromLauncher();
        passwordPage(login).findViewById(R.id.wx_login).performClick();
        assertEquals(context.getString(R.string.user_agreement_not_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        signInWithWeChat(login, "wx-code-1");
        waitFor(login::isFinishing);
        assertEquals(userId, AccountManagerHelper.get(context).getXiaomiAccount().name);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void weChatBoundToNoAccountGoesToTheBindPageAfterAPasswordSignIn() throws Exception {
        LoginActivity login = loginScreenFromLauncher();
        signInWithWeChat(login, "wx-code-2");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        LoginActivity bindLogin = loginScreen(shadowOf(login).getNextStartedActivity());
        View page = passwordPage(bindLogin);
        ((EditText) page.findViewById(R.id.ph_account_name_phone)).setText(userId);
        ((PasswordView) page.findViewById(R.id.ph_account_password)).setPassword(TestAccounts.PASSWORD);
        ((CheckBox) page.findViewById(R.id.ph_agreement_checkbox)).setChecked(true);
        page.findViewById(R.id.ph_login_btn).performClick();
        waitFor(() -> shadowOf(bindLogin).peekNextStartedActivity() != null);
        assertEquals(server.baseUrl() + "/sns/bind/page", shadowOf(bindLogin).getNextStartedActivity().getStringExtra("url"));
    }
}
