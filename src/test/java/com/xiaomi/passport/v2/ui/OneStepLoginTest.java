package com.xiaomi.passport.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import account.cloud.UserAgreementRequester;
import accountserver.AccountServer;
import passport.login.LoginDataLoadManager;

/** One-step login with the phone's SIM: the page shows the account on the SIM's number, and tapping it signs in. */
@RunWith(RobolectricTestRunner.class)
public class OneStepLoginTest {
    private AccountServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        app = RuntimeEnvironment.getApplication();
        UserAgreementRequester.saveUserAgreement(app, true);
        // The app starts afresh on this phone: its sign-in data loaders are chosen for the SIM it has.
        ReflectionHelpers.setStaticField(LoginDataLoadManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A SIM in slot 0 with {@code number}, as a phone has one (and the app holds the phone permission). */
    private void insertSim(String number) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setPhoneCount(2);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder()
                .setId(5).setSimSlotIndex(0).setIccId("89860000000000000041").buildSubscriptionInfo());
        TelephonyManager forSim = Shadow.newInstanceOf(TelephonyManager.class);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(5, forSim);
        shadowOf(forSim).setLine1Number(number);
        shadowOf(forSim).setSimOperator("46000");
    }

    @Test
    public void theSimsAccountShowsAndSignsIn() throws Exception {
        TestAccounts.register(server, "13800000042", TestAccounts.PASSWORD);
        String simAccount = TestAccounts.register(server, "13800000041", TestAccounts.PASSWORD);
        insertSim("13800000041");
        LoginActivity activity = TestAccounts.startReferred(LoginActivity.class, TestAccounts.loginIntent());
        waitFor(() -> current(activity) instanceof OneStepLoginFragment && current(activity).getView() != null);
        View page = current(activity).getView();
        List<String> texts = new ArrayList<>();
        collect(page, texts);
        assertTrue(texts.toString(), texts.contains("13800000041"));
        View card = page.findViewById(R.id.singleAccountView).findViewById(R.id.accountCard1);
        View tap = card.findViewById(R.id.account_card_container) != null ? card.findViewById(R.id.account_card_container) : card;

        tap.performClick(); // the licence is not agreed yet: nothing signs in
        waitFor(() -> false, 20);
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.xiaomi").length);

        page.findViewById(R.id.singleLicenseCheckBox).performClick();
        tap.performClick();
        waitFor(activity::isFinishing);
        Account[] accounts = AccountManager.get(app).getAccountsByType("com.xiaomi");
        assertEquals(1, accounts.length);
        assertEquals(simAccount, accounts[0].name);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static Fragment current(LoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void waitFor(BooleanSupplier done) {
        waitFor(done, 500);
    }

    private static void waitFor(BooleanSupplier done, int rounds) {
        TestAccounts.waitFor(done, rounds);
    }
}
