package com.xiaomi.passport.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.xiaomi.account.R;
import com.xiaomi.account.ui.AccountSettingsActivity;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.ui.LoginActivity;
import com.xiaomi.passport.ui.LicenseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

/**
 * Phone and SMS-code sign-in from the login screen: the code typed on the code page signs in to the
 * phone's account, or registers one for a phone that has none.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneTicketLoginTest {
    private AccountServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestAccounts.startServer();
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String register(String phone) throws Exception {
        return TestAccounts.register(server, phone, TestAccounts.PASSWORD);
    }

    @Test
    public void theTypedCodeSignsInToThePhonesAccountAndAWrongCodeIsRefusedOnTheForm() throws Exception {
        register("13800000021");
        String second = register("13800000022");
        LoginActivity activity = start();
        View codePage = askForCode(activity, "13800000022").getView();
        EditText code = codePage.findViewById(R.id.sms_code_edit);
        String sent = server.lastSmsCode("13800000022");
        assertNotNull(sent);

        code.setText("000000".equals(sent) ? "111111" : "000000");
        codePage.findViewById(R.id.ph_next_btn).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("detail message") != null);
        DialogFragment message = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("detail message");
        assertEquals(context.getString(R.string.error_ticket_invalid),
                ((TextView) message.requireDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(codePage.findViewById(R.id.ph_next_btn).isEnabled());
        assertEquals(0, AccountManager.get(context).getAccountsByType("com.xiaomi").length);

        message.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the resend countdown runs out
        codePage.findViewById(R.id.sms_code_send).performClick();
        waitFor(() -> !sent.equals(server.lastSmsCode("13800000022")));
        code.setText(server.lastSmsCode("13800000022"));
        codePage.findViewById(R.id.ph_next_btn).performClick();
        waitFor(activity::isFinishing);

        Account[] accounts = AccountManager.get(context).getAccountsByType("com.xiaomi");
        assertEquals(1, accounts.length);
        assertEquals(second, accounts[0].name);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(Robolectric.buildActivity(AccountSettingsActivity.class,
                AccountSettingsActivity.getAccountSettingsActivityIntent(context)).setup().get().isFinishing());
    }

    @Test
    public void theAgreementLinksOpenTheUserAgreementAndThePrivacyPolicy() {
        LoginActivity activity = start();
        waitFor(() -> current(activity) instanceof PhoneTicketLoginFragment2);
        View page = current(activity).getView();
        assertLinksOpenLicenses(activity, page.findViewById(R.id.oauth_agreement));
        page.findViewById(R.id.password_login_btn).performClick();
        waitFor(() -> current(activity) instanceof PasswordLoginFragment);
        assertLinksOpenLicenses(activity, current(activity).getView().findViewById(R.id.ph_agreement_text));
    }

    /** The text's first link is the user agreement (license_type 0), the second the privacy policy (1). */
    private static void assertLinksOpenLicenses(LoginActivity activity, TextView text) {
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        for (int type = 0; type < 2; type++) {
            links[type].onClick(text);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(LicenseActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(type, started.getIntExtra("license_type", -1));
        }
    }

    @Test
    public void aPhoneWithoutAccountRegistersOneAndAMalformedNumberIsRefusedOnTheForm() throws Exception {
        String other = register("13800000021");
        LoginActivity activity = start();
        waitFor(() -> current(activity) instanceof PhoneTicketLoginFragment2);
        View page = current(activity).getView();
        EditText phone = page.findViewById(R.id.phone_num);
        ((CheckBox) page.findViewById(R.id.agree_check)).setChecked(true);
        phone.setText("1380000002x");
        page.findViewById(R.id.login_btn).performClick();
        assertEquals(context.getString(R.string.invalid_phone_number), String.valueOf(phone.getError()));

        phone.setText("13800000023");
        page.findViewById(R.id.login_btn).performClick();
        waitFor(() -> current(activity) instanceof PhoneTicketLoginFragment);
        View codePage = current(activity).getView();
        ((EditText) codePage.findViewById(R.id.sms_code_edit)).setText(server.lastSmsCode("13800000023"));
        codePage.findViewById(R.id.ph_next_btn).performClick();
        waitFor(activity::isFinishing);

        String registered = server.userIdOfPhone("13800000023");
        assertNotNull(registered);
        assertFalse(registered.equals(other));
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.xiaomi");
        assertEquals(1, accounts.length);
        assertEquals(registered, accounts[0].name);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The login screen as the app opens it: the app's own package is the referrer the screen checks. */
    static LoginActivity start() {
        return TestAccounts.startReferred(LoginActivity.class, TestAccounts.loginIntent());
    }

    /** On the login screen's phone page: types {@code phone}, agrees and asks for its code; answers the code page. */
    static Fragment askForCode(LoginActivity activity, String phone) {
        waitFor(() -> current(activity) instanceof PhoneTicketLoginFragment2);
        View page = current(activity).getView();
        ((EditText) page.findViewById(R.id.phone_num)).setText(phone);
        ((CheckBox) page.findViewById(R.id.agree_check)).setChecked(true);
        page.findViewById(R.id.login_btn).performClick();
        waitFor(() -> current(activity) instanceof PhoneTicketLoginFragment);
        return current(activity);
    }

    static Fragment current(LoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void waitFor(BooleanSupplier done) {
        TestAccounts.waitFor(done);
    }
}
