package com.xiaomi.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.widget.PasswordView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import account.cloud.UserAgreementRequester;
import accountserver.AccountServer;
import miuix.provision.ProvisionIds;

/**
 * Sign-in in the setup wizard: the agreement page, then the phone page in its setup form, whose
 * Next button signs in with the SMS code typed under the number.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisionLoginTest {
    private AccountServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Registers {@code phone} as a user of the server would; the setup wizard starts with the agreement not yet accepted. */
    private String register(String phone) throws Exception {
        UserAgreementRequester.saveUserAgreement(context, true);
        AccountApi.sendPhoneRegisterTicket(new SendPhoneTicketParams.Builder().phone(phone).build());
        String userId = AccountApi.regByPhone(new PhoneTokenRegisterParams.Builder()
                .phoneTicketToken(phone, server.lastSmsCode(phone)).password("s3cret-Pass").serviceId("passportapi").build());
        UserAgreementRequester.saveUserAgreement(context, false);
        return userId;
    }

    @Test
    public void setupWizardSignsInWithTheSmsCodeAndAWrongCodeIsRefused() throws Exception {
        register("13800000141");
        String userId = register("13800000142");
        Intent intent = TestAccounts.loginIntent()
                .putExtra("extra_show_skip_login", true);
        Activity activity = TestAccounts.startOwn(LoginActivity.class, intent);
        waitFor(() -> click(activity.getWindow().getDecorView(), context.getString(R.string.agree_button)));
        waitFor(() -> activity.findViewById(R.id.phone_num) != null);

        ((EditText) activity.findViewById(R.id.phone_num)).setText("13800000142");
        ((CheckBox) activity.findViewById(R.id.agree_check)).setChecked(true);
        activity.findViewById(R.id.sms_code_send).performClick();
        waitFor(() -> server.lastSmsCode("13800000142") != null);
        String code = server.lastSmsCode("13800000142");

        ((EditText) activity.findViewById(R.id.sms_code_edit)).setText("000000".equals(code) ? "111111" : "000000");
        activity.findViewById(ProvisionIds.provision_next).performClick();
        waitFor(() -> message() != null);
        assertEquals(context.getString(R.string.error_ticket_invalid), message());
        assertNull(AccountManagerHelper.get(context).getXiaomiAccount());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) activity.findViewById(R.id.sms_code_edit)).setText(code);
        activity.findViewById(ProvisionIds.provision_next).performClick();
        waitFor(activity::isFinishing);
        assertEquals(userId, AccountManagerHelper.get(context).getXiaomiAccount().name);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void setupWizardPasswordPageSignsInWithNextAndAWrongPasswordIsTold() throws Exception {
        register("13800000143");
        String userId = register("13800000144");
        Intent intent = TestAccounts.loginIntent()
                .putExtra("extra_show_skip_login", true);
        Activity activity = TestAccounts.startOwn(LoginActivity.class, intent);
        waitFor(() -> click(activity.getWindow().getDecorView(), context.getString(R.string.agree_button)));
        waitFor(() -> activity.findViewById(R.id.phone_num) != null);
        activity.findViewById(ProvisionIds.provision_skip).performClick();
        waitFor(() -> activity.findViewById(R.id.ph_account_password) != null);

        ((EditText) activity.findViewById(R.id.ph_account_name_phone)).setText("13800000144");
        ((CheckBox) activity.findViewById(R.id.ph_agreement_checkbox)).setChecked(true);
        PasswordView password = activity.findViewById(R.id.ph_account_password);
        password.setPassword("wrong-Pass1");
        activity.findViewById(ProvisionIds.provision_next).performClick();
        waitFor(() -> message() != null);
        assertEquals(context.getString(R.string.error_wrong_password), message());
        assertNull(AccountManagerHelper.get(context).getXiaomiAccount());
        ShadowDialog.getLatestDialog().dismiss();

        password.setPassword("s3cret-Pass");
        activity.findViewById(ProvisionIds.provision_next).performClick();
        waitFor(activity::isFinishing);
        assertEquals(userId, AccountManagerHelper.get(context).getXiaomiAccount().name);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The message of the dialog on screen, or null. */
    private static String message() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
