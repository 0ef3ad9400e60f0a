package com.xiaomi.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.settings.SettingsPreferenceFragment;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import accountserver.AccountServer;

/** The launcher: sign-in without an account; with one, the home page whose entries and service cards open their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PassportJsbWebViewActivityTest.StatvfsOs.class)
public class AccountSettingsActivityTest {

    @Test
    public void withoutAnAccountTheLauncherOpensSignIn() {
        Context context = RuntimeEnvironment.getApplication();
        AccountSettingsActivity activity = Robolectric.buildActivity(AccountSettingsActivity.class,
                AccountSettingsActivity.getAccountSettingsActivityIntent(context)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withAnAccountTheHomePageOpensSecurityAndFromAnotherAppTheSamePageComesBack() {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager.get(context).addAccountExplicitly(new Account("10001", "com.xiaomi"), "pass", null);

        AccountSettingsActivity activity = Robolectric.buildActivity(AccountSettingsActivity.class,
                AccountSettingsActivity.getAccountSettingsActivityIntent(context)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsPreferenceFragment page = (SettingsPreferenceFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        Preference security = page.findPreference("pref_account_security");
        assertNotNull(security);
        security.performClick();
        assertEquals(AccountSecurityActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Intent fromOtherApp = AccountSettingsActivity.getAccountSettingsActivityIntent(context)
                .putExtra("key_package_name", "com.example.caller").putExtra("key_page_name", "settings");
        AccountSettingsActivity hosted = Robolectric.buildActivity(AccountSettingsActivity.class, fromOtherApp).setup().get();
        Fragment other = hosted.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(other instanceof AccountSettingsFromOtherAppFragment);
        assertNotNull(((SettingsPreferenceFragment) other).findPreference("pref_bind_devices"));
    }

    @Test
    public void theAddressListCardAndItsSettingsSearchRowOpenTheAccountWebPage() throws Exception {
        AccountServer server = TestAccounts.startServer();
        try {
            TestAccounts.registerAndSignIn(server, "+8613800000161");
            Context context = RuntimeEnvironment.getApplication();
            AccountSettingsActivity home = Robolectric.buildActivity(AccountSettingsActivity.class,
                    AccountSettingsActivity.getAccountSettingsActivityIntent(context)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            home.findViewById(IdRes.view_address_list_service).performClick();
            assertWebPage(shadowOf(home).getNextStartedActivity());

            SettingsSearchResultProxyActivity search = Robolectric.buildActivity(SettingsSearchResultProxyActivity.class,
                    new Intent(SettingsSearchResultProxyActivity.INTENT_ACTION).putExtra(
                            SettingsSearchResultProxyActivity.EXTRA_KEY_STRING_PROXY_TYPE, SettingsSearchResultProxyActivity.EXTRA_VAL_FAMILY_SERVICE)).setup().get();
            assertWebPage(shadowOf(search).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    /** The intent opens the web view activity, which loads the account's web page. */
    private static void assertWebPage(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(PassportJsbWebViewActivity.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        PassportJsbWebViewActivity page = TestAccounts.startOwn(PassportJsbWebViewActivity.class, intent);
        PassportJsbWebView webView = PassportJsbWebViewActivityTest.findWebView(page.getWindow().getDecorView());
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AccountConstants.PASSPORT_H5_URL + "?"));
    }
}
