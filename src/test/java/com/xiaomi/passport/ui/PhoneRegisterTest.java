package com.xiaomi.passport.ui;

import static com.xiaomi.account.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.ui.LoginActivity;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.v2.ui.PhoneTicketLoginFragment2;
import com.xiaomi.passport.v2.ui.PhoneTicketRegisterFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import accountserver.AccountServer;
import miuix.provision.ProvisionIds;

/**
 * Registration by phone from the phone-and-password page: its register choice "by SMS code" opens
 * the registration page, whose phone and SMS code register an account and sign it in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterTest {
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

    @Test
    public void theRegistrationPageRegistersThePhoneAndAWrongCodeIsRefused() throws Exception {
        String other = TestAccounts.register(server, "13800000031", TestAccounts.PASSWORD);
        LoginActivity activity = TestAccounts.startReferred(LoginActivity.class, TestAccounts.loginIntent());
        waitFor(() -> current(activity) instanceof PhoneTicketLoginFragment2);
        SystemHelper.addFragment(activity, new PhonePasswordLoginFragment(), false);
        waitFor(() -> current(activity) instanceof PhonePasswordLoginFragment && current(activity).getView() != null);
        current(activity).getView().findViewById(R.id.reg_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ways = ShadowDialog.getLatestDialog();
        ways.findViewById(R.id.passport_reg_downlink).performClick();
        waitFor(() -> current(activity) instanceof PhoneTicketRegisterFragment && current(activity).getView() != null);
        View page = current(activity).getView();
        ((EditText) page.findViewById(R.id.phone_input)).setText("13800000032");
        page.findViewById(R.id.sms_code_send).performClick();
        waitFor(() -> server.lastSmsCode("13800000032") != null);
        String code = server.lastSmsCode("13800000032");
        EditText codeView = page.findViewById(R.id.sms_code_edit);
        ((CheckBox) page.findViewById(R.id.agreement_checkbox)).setChecked(true);

        codeView.setText("000000".equals(code) ? "111111" : "000000");
        page.findViewById(ProvisionIds.provision_next).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != ways);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.error_ticket_invalid),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, AccountManager.get(context).getAccountsByType("com.xiaomi").length);
        refused.dismiss();

        codeView.setText(code);
        page.findViewById(ProvisionIds.provision_next).performClick();
        waitFor(activity::isFinishing);
        String registered = server.userIdOfPhone("13800000032");
        assertNotNull(registered);
        assertFalse(registered.equals(other));
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.xiaomi");
        assertEquals(1, accounts.length);
        assertEquals(registered, accounts[0].name);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private static Fragment current(LoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
