package account.fido2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.preference.TwoStatePreference;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.ui.AccountSecurityActivity;
import com.xiaomi.account.ui.AccountSecurityFragment;
import com.xiaomi.account.ui.LoginActivity;
import com.xiaomi.account.ui.QuickLoginActivity;
import com.xiaomi.account.ui.QuickLoginByPasswordFragment;
import com.xiaomi.fido2sdk.common.SupportedAuthenticator;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.v2.ui.Fido2LoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;
import callback.ResultCallback;

/**
 * Fingerprint sign-in: the security page's switch registers a credential, the login screen then
 * offers the account and signs it in with the fingerprint, and removing the credential takes it off
 * the list. The device's FIDO2 client is the host's (RobolectricFido2Client); the account server is
 * its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Fido2LoginTest {
    private static final String PHONE = "+8613800000002";
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = TestAccounts.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSecuritySwitchRegistersAFingerprintThatSignsInOnTheLoginScreenUntilRemoved() throws Exception {
        String userId = TestAccounts.register(server, PHONE, TestAccounts.PASSWORD);
        AccountManagerHelper store = AccountManagerHelper.get(RuntimeEnvironment.getApplication());
        TestAccounts.signIn(userId, "s3cret-Pass");

        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        TwoStatePreference fingerprint = ((AccountSecurityFragment) security.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("pre_fido2_fingerprint_check_box");
        waitUntil(fingerprint::isVisible);
        fingerprint.performClick();
        waitUntil(fingerprint::isChecked);

        AccountManager.get(RuntimeEnvironment.getApplication()).removeAccountExplicitly(store.getXiaomiAccount());
        Fragment page = loginScreen().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(String.valueOf(page), page instanceof Fido2LoginFragment);
        View view = page.getView();
        ((CheckBox) view.findViewById(IdRes.agree_checkbox)).setChecked(true);
        view.findViewById(IdRes.fingerprint_login_button).performClick();
        waitUntil(() -> store.getXiaomiAccount() != null);
        assertEquals(userId, store.getXiaomiAccount().name);

        AccountFido2Helper helper = new AccountFido2Helper(RuntimeEnvironment.getApplication());
        assertEquals(Boolean.TRUE, result(cb -> helper.deleteRegister(userId, null, cb)));
        assertNull(result(helper::queryValidRegisteredList));
        helper.release();
    }

    @Test
    public void quickLoginConfirmsWithTheRegisteredFingerprint() throws Exception {
        String userId = TestAccounts.register(server, PHONE, TestAccounts.PASSWORD);
        AccountManagerHelper store = AccountManagerHelper.get(RuntimeEnvironment.getApplication());
        TestAccounts.signIn(userId, "s3cret-Pass");
        String oldPassToken = store.getPassToken(store.getXiaomiAccount());
        Intent intent = store.createQuickLoginIntent(null, null).putExtra("extra_is_use_fido2_confirm", true)
                .putExtra("skip_login_pre_page", true);

        QuickLoginActivity withoutFingerprint = quickLogin(intent);
        waitUntil(() -> withoutFingerprint.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
        assertTrue(withoutFingerprint.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof QuickLoginByPasswordFragment);

        AccountFido2Helper helper = new AccountFido2Helper(RuntimeEnvironment.getApplication());
        result(helper::getSupportedAuthenticators);
        assertEquals(Boolean.TRUE, result(cb -> helper.registration(store.getXiaomiAccount(),
                SupportedAuthenticator.Authenticator.FINGERPRINT, null, cb)));
        helper.release();
        QuickLoginActivity activity = quickLogin(intent);
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(userId, store.getXiaomiAccount().name);
        assertNotEquals(oldPassToken, store.getPassToken(store.getXiaomiAccount()));
    }

    private static QuickLoginActivity quickLogin(Intent intent) {
        return TestAccounts.startOwn(QuickLoginActivity.class, intent);
    }

    /** The login screen as the app opens it for itself (its own package as the referrer). */
    private static LoginActivity loginScreen() throws Exception {
        Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN")
                .setClassName(RuntimeEnvironment.getApplication(), LoginActivity.class.getName());
        LoginActivity activity = TestAccounts.startReferred(LoginActivity.class, intent);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof Fido2LoginFragment);
        return activity;
    }

    /** Runs the main thread until {@code condition} holds, for at most 20 seconds. */
    private static void waitUntil(BooleanSupplier condition) throws Exception {
        TestAccounts.waitFor(condition, 1000);
    }

    /** What the helper hands its callback; an error fails the test. */
    private static Object result(HelperCall call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        call.run(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                result.set(data == null ? "null" : data);
            }

            @Override
            public void onError(Throwable error) {
                result.set(new AssertionError(error));
            }
        });
        waitUntil(() -> result.get() != null);
        if (result.get() instanceof AssertionError) {
            throw (AssertionError) result.get();
        }
        return "null".equals(result.get()) ? null : result.get();
    }

    private interface HelperCall {
        void run(ResultCallback callback);
    }
}
