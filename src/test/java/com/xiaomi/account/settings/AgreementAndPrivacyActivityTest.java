package com.xiaomi.account.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.os.Looper;

import com.xiaomi.account.StringIds;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import account.cloud.AppContextHolder;
import account2.SystemAccountDeviceIdManager;
import accountserver.AccountServer;
import miuix.appcompat.app.AlertDialog;

/** The privacy revoke entry of the about page: the server names where to revoke, and the user confirms after a countdown. */
@RunWith(RobolectricTestRunner.class)
public class AgreementAndPrivacyActivityTest {
    private static final String PHONE = "+8613800000081";
    private AccountServer server;
    private Context context;
    private String userId;

    @Before
    public void signIn() throws Exception {
        server = TestAccounts.startServer();
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        userId = TestAccounts.registerAndSignIn(server, PHONE);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void revokeAsksTheServerWhereToRevokeAndConfirmingAfterTheCountdownHandsItBack() {
        AgreementAndPrivacyActivity activity = tapRevoke();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button revoke = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(revoke.isEnabled());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(revoke.isEnabled());
        revoke.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(512, shadowOf(activity).getResultCode());
        assertEquals(server.baseUrl() + "/about/privacy/revoke?userId=" + userId,
                shadowOf(activity).getResultIntent().getStringExtra("revoke_privacy_policy_location"));
        String deviceId = SystemAccountDeviceIdManager.getInstance().getDeviceId().id;
        waitFor(() -> server.privacyConsentOf(deviceId) != null);
        assertEquals("revoked", server.privacyConsentOf(deviceId));
    }

    @Test
    public void aPassTokenTheServerNoLongerKnowsShowsTheQueryFailedDialog() {
        AccountManager.get(context).setPassword(AccountManagerHelper.getInstance(context).getXiaomiAccount(), "stale-token");
        AgreementAndPrivacyActivity activity = tapRevoke();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(StringIds.query_failed_title), shadowOf(dialog).getTitle().toString());
        assertFalse(activity.isFinishing());
    }

    /** Opens the page and taps its revoke entry; returns once a dialog other than the progress one shows. */
    private AgreementAndPrivacyActivity tapRevoke() {
        AgreementAndPrivacyActivity activity = Robolectric.buildActivity(AgreementAndPrivacyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AgreementAndPrivacyFragment fragment = (AgreementAndPrivacyFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        fragment.findPreference("pref_revoke_agreement_and_privacy").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return activity;
    }

    private static void waitFor(BooleanSupplier done) {
        TestAccounts.waitFor(done, 100);
    }
}
