package com.xiaomi.passport.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.ui.LoginActivity;
import com.xiaomi.account.ui.TorsaTecConfirmActivity;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

/**
 * SMS-uplink sign-in from the code page: after two codes that did not arrive, asking again offers
 * the uplink; on a phone with two SIMs the confirm page sends the SMS carrying the ticket to the
 * gateway, and the verified ticket signs the phone in.
 */
@RunWith(RobolectricTestRunner.class)
public class UplinkLoginTest {
    private AccountServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestAccounts.startServer();
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setPhoneCount(2);
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_READY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String register(String phone) throws Exception {
        return TestAccounts.register(server, phone, TestAccounts.PASSWORD);
    }

    @Test
    public void theUplinkSmsSignsThePhoneInAndAnUnsentOneIsRefused() throws Exception {
        register("13800000031");
        String userId = register("13800000032");
        LoginActivity activity = PhoneTicketLoginTest.start();
        Fragment codePage = PhoneTicketLoginTest.askForCode(activity, "13800000032");
        String phone = codePage.requireArguments().getString("extra_phone");

        String first = server.lastSmsCode(phone);
        // The first code and a second one did not help; the next ask offers the uplink.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the resend countdown runs out
        codePage.requireView().findViewById(R.id.sms_code_send).performClick();
        waitFor(() -> !first.equals(server.lastSmsCode(phone)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        // Closed without sending: no ticket comes back.
        finishConfirm(activity, offerUplink(codePage), null);
        assertEquals(context.getString(R.string.uplink_error_verify_failed), ShadowToast.getTextOfLatestToast());
        assertNull(AccountManagerHelper.get(context).getXiaomiAccount());

        finishConfirm(activity, offerUplink(codePage), phone);
        waitFor(activity::isFinishing);
        assertEquals(userId, AccountManagerHelper.get(context).getXiaomiAccount().name);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** Asking for a code once more offers the uplink; agreeing opens the confirm page for two SIMs. */
    private static Intent offerUplink(Fragment codePage) {
        codePage.requireView().findViewById(R.id.sms_code_send).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent confirm = shadowOf(codePage.requireActivity()).getNextStartedActivityForResult().intent;
        assertEquals(TorsaTecConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        return confirm;
    }

    /**
     * The confirm page: its button sends the SMS from {@code phone}, which the operator's gateway
     * receives, and a second tap returns to the code page; with no phone it is left at once.
     */
    private void finishConfirm(LoginActivity activity, Intent confirm, String phone) {
        TorsaTecConfirmActivity page = Robolectric.buildActivity(TorsaTecConfirmActivity.class, confirm).setup().get();
        if (phone != null) {
            page.findViewById(R.id.btn_go_next).performClick();
            SmsManager sms = SmsManager.getDefault();
            assertEquals(confirm.getStringExtra("gateway_number"), shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
            server.receiveUplinkSms(phone, shadowOf(sms).getLastSentTextMessageParams().getText());
            page.findViewById(R.id.btn_go_next).performClick();
        } else {
            page.finish();
        }
        shadowOf(activity).receiveResult(confirm, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }


    private static void waitFor(BooleanSupplier done) {
        TestAccounts.waitFor(done);
    }
}
