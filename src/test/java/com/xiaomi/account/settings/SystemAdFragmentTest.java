package com.xiaomi.account.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.UserManager;

import com.xiaomi.account.TestAccounts;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.passport.data.XMPassportInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import account.cloud.AppContextHolder;
import account.cloud.CloudHelper;
import account.cloud.SettingsUtils;
import accountserver.AccountServer;
import miuix.preference.CheckBoxPreference;

/** The system-ads page switches the account's ads off on the server, unless the user may not change accounts. */
@RunWith(RobolectricTestRunner.class)
public class SystemAdFragmentTest {
    private static final String PHONE = "+8613800000071";
    private AccountServer server;
    private Context context;

    @Before
    public void signIn() throws Exception {
        server = TestAccounts.startServer();
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        String userId = TestAccounts.registerAndSignIn(server, PHONE);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void uncheckingTheBoxSwitchesAdsOffOnTheServer() throws Exception {
        CheckBoxPreference box = openPage();
        assertTrue(box.isChecked());

        box.performClick();
        waitFor(() -> "OFF".equals(SettingsUtils.getGlobalString(context, "passport_ad_status", null)));
        assertEquals("OFF", SettingsUtils.getGlobalString(context, "passport_ad_status", null));
        assertEquals("OFF", CloudHelper.getAdSwitchStatus(XMPassportInfo.build(context, "passportapi")).status);
        assertFalse(box.isChecked());
    }

    @Test
    public void aUserWhoMayNotChangeAccountsSeesTheSwitchOffAndDisabled() {
        shadowOf((UserManager) context.getSystemService(Context.USER_SERVICE))
                .setUserRestriction(android.os.Process.myUserHandle(), UserManager.DISALLOW_MODIFY_ACCOUNTS, true);
        CheckBoxPreference box = openPage();
        assertFalse(box.isChecked());
        assertFalse(box.isEnabled());
    }

    private CheckBoxPreference openPage() {
        SystemAdActivity activity = Robolectric.buildActivity(SystemAdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SystemAdFragment fragment = (SystemAdFragment) activity.getSupportFragmentManager().findFragmentById(com.xiaomi.account.R.id.fragment_container);
        return fragment.findPreference("pref_system_ad_checkbox");
    }

    /** Lets the background tasks run and their results reach the main thread, up to two seconds. */
    private static void waitFor(BooleanSupplier done) {
        TestAccounts.waitFor(done, 100);
    }
}
