package com.xiaomi.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.XiaomiAccountTaskService;
import com.xiaomi.accountsdk.account.AccountSdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import account.cloud.AppContextHolder;
import account.cloud.UserAgreementRequester;
import accountserver.AccountServer;

/** Account protection: the page shows the login guard's state and turns it on with the code sent to the phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountProtectionActivityTest {
    private static final String PHONE = "+8613800000097";

    @Test
    public void theGuardIsShownOffAndTurnedOnWithThePhoneCode() throws Exception {
        AccountServer server = AccountServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
            AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
            UserAgreementRequester.saveUserAgreement(context, true);
            String userId = TestAccounts.register(server, PHONE, TestAccounts.PASSWORD);
            TestAccounts.signIn(userId, "s3cret-Pass", null);
            // After sign-in the app fetches the account's details (its phones among them).
            XiaomiAccountTaskService.startQueryUserData(context);
            Robolectric.buildService(XiaomiAccountTaskService.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .anyMatch(sent -> "com.xiaomi.action.XIAOMI_USER_INFO_CHANGED".equals(sent.getAction())));

            AccountProtectionActivity page = Robolectric.buildActivity(AccountProtectionActivity.class).setup().get();
            CheckBoxPreference guard = (CheckBoxPreference) ((PreferenceFragment) page.getFragmentManager()
                    .findFragmentById(android.R.id.content)).findPreference("login_guard_switch");
            // The page's queries end with its loading dialog gone.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(guard.isChecked());
            assertNull(ShadowToast.getLatestToast()); // no error

            // Turning it on asks for the code sent to the account's phone.
            guard.getOnPreferenceClickListener().onPreferenceClick(setChecked(guard));
            waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult verify = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(VerifyPhoneActivity.class.getName(), verify.intent.getComponent().getClassName());
            Activity verifyPhone = Robolectric.buildActivity(VerifyPhoneActivity.class, verify.intent).setup().get();
            waitFor(() -> verifyPhone.findViewById(IdRes.smsCodeView) != null);
            findEditText(verifyPhone.findViewById(IdRes.smsCodeView)).setText(server.lastSmsCode(PHONE));
            verifyPhone.findViewById(IdRes.verifyButton).performClick();
            waitFor(verifyPhone::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(verifyPhone).getResultCode());

            shadowOf(page).receiveResult(verify.intent, Activity.RESULT_OK, null);
            waitFor(guard::isChecked);
            assertTrue(guard.isChecked());
        } finally {
            server.stop();
        }
    }

    /** The box as the user's tap leaves it before the page's listener runs. */
    private static CheckBoxPreference setChecked(CheckBoxPreference box) {
        box.setChecked(true);
        return box;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestAccounts.waitFor(done, 250);
    }
}
