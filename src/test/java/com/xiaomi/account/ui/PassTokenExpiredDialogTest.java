package com.xiaomi.account.ui;

import static com.xiaomi.account.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.XiaomiAccountTaskService;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.QueryPhoneInfoParams;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.DeviceIdHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import accountserver.AccountServer;

/**
 * The pass-token expired dialog for accounts signed up by SMS code, without a password: "log out"
 * removes the account; the other button removes it, signs in again and leads to setting a password.
 * An account that has a password is not asked.
 */
@RunWith(RobolectricTestRunner.class)
public class PassTokenExpiredDialogTest {
    private AccountServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestAccounts.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Registers the phone (with no password when it is null) and signs it in with an SMS code. */
    private String signIn(String phone, String password) throws Exception {
        String userId = TestAccounts.register(server, phone, password);
        AccountApi.sendPhoneLoginTicket(new SendPhoneTicketParams.Builder().phone(phone).build());
        String ticketToken = XMPassport.queryPhoneUserInfo(new QueryPhoneInfoParams.Builder()
                .phoneTicket(phone, server.lastSmsCode(phone)).build()).ticketToken;
        AccountManagerHelper.get(context).saveAccountInfo(DeviceIdHelper.loginByPhoneTicket(
                new PhoneTicketLoginParams.Builder().phoneTicketToken(phone, ticketToken).build()));
        return userId;
    }

    private ActivityController<PassTokenExpiredDialog> open() {
        ActivityController<PassTokenExpiredDialog> controller = Robolectric.buildActivity(PassTokenExpiredDialog.class,
                new Intent(context, PassTokenExpiredDialog.class).putExtra("service_id", "passportapi"));
        shadowOf(controller.get()).setCallingPackage(context.getPackageName());
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Presses the dialog's button and lets the remove-account page that the logout opens run. */
    private void pressAndRemoveAccount(Activity activity, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent remove = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity page = Robolectric.buildActivity(RemoveAccountDialogActivity.class, remove).setup().get();
        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertNull(AccountManagerHelper.get(context).getXiaomiAccount());
        shadowOf(activity).receiveResult(remove, Activity.RESULT_OK, null);
    }

    @Test
    public void logoutOnlyOrSignInAgainAndSetAPassword() throws Exception {
        String userId = signIn("+8613800000171", null);
        Activity first = open().get();
        assertEquals(context.getString(R.string.passTokenExpiredMessage, userId),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        pressAndRemoveAccount(first, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());

        signIn("+8613800000172", null);
        Activity second = open().get();
        pressAndRemoveAccount(second, DialogInterface.BUTTON_POSITIVE);
        Intent login = shadowOf(second).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        signIn("+8613800000173", null);
        shadowOf(second).receiveResult(login, Activity.RESULT_OK, null);
        Intent query = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(XiaomiAccountTaskService.class, query).create().startCommand(0, 1);
        waitFor(() -> shadowOf(second).peekNextStartedActivityForResult() != null);
        Intent setPassword = shadowOf(second).getNextStartedActivityForResult().intent;
        assertEquals(SetPasswordActivity.class.getName(), setPassword.getComponent().getClassName());
        shadowOf(second).receiveResult(setPassword, Activity.RESULT_OK, null);
        Intent home;
        do {
            home = shadowOf(second).getNextStartedActivity();
        } while (home != null && !AccountSettingsActivity.class.getName().equals(home.getComponent().getClassName()));
        assertTrue(home != null);
        assertTrue(second.isFinishing());

        AccountManager.get(context).removeAccountExplicitly(AccountManagerHelper.get(context).getXiaomiAccount());
        signIn("+8613800000174", "s3cret-Pass");
        Activity withPassword = open().get();
        waitFor(withPassword::isFinishing);
        assertTrue(withPassword.isFinishing());
    }
}
