package com.xiaomi.account.ui;

import static com.xiaomi.account.TestAccounts.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.preference.TwoStatePreference;

import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.XiaomiAccountTaskService;
import com.xiaomi.accountsdk.account.AccountApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import accountserver.AccountServer;

/** Login & security: two-step verification, which the server lets on only after the identity page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PassportJsbWebViewActivityTest.StatvfsOs.class)
public class AccountSecurityActivityTest {
    @Test
    public void twoStepVerificationGoesOnAfterTheIdentityPage() throws Exception {
        AccountServer server = TestAccounts.startServer();
        try {
            Application context = RuntimeEnvironment.getApplication();
            TestAccounts.registerAndSignIn(server, "+8613800000141");
            AccountApi.sendEmailVerifyCode(context, "two-step@mail.example", null, null, null);
            AccountApi.verifyEmail(context, null, server.lastSmsCode("two-step@mail.example"));

            AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
            TwoStatePreference twoStep = ((AccountSecurityFragment) security.getSupportFragmentManager()
                    .findFragmentById(android.R.id.content)).findPreference("pref_two_factor_auth_check_box");
            // The page asks the task service for the account's details, its two-step state among them.
            waitFor(() -> {
                for (Intent query; (query = shadowOf(context).getNextStartedService()) != null; ) {
                    Robolectric.buildService(XiaomiAccountTaskService.class, query).create().startCommand(0, 1);
                }
                return twoStep.isVisible();
            });
            assertTrue(twoStep.isVisible());

            twoStep.performClick();
            waitFor(() -> shadowOf(security).peekNextStartedActivityForResult() != null);
            Intent identityPage = shadowOf(security).getNextStartedActivityForResult().intent;
            Activity identity = PassportJsbWebViewActivityTest.confirmIdentity(server, identityPage, TestAccounts.PASSWORD);
            shadowOf(security).receiveResult(identityPage, shadowOf(identity).getResultCode(), shadowOf(identity).getResultIntent());

            waitFor(twoStep::isChecked);
            assertTrue(twoStep.isChecked());
        } finally {
            server.stop();
        }
    }
}
