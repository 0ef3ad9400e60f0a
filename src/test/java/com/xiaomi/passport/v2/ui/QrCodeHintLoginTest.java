package com.xiaomi.passport.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.account.R;
import com.xiaomi.account.ui.LoginActivity;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import account.cloud.UserAgreementRequester;
import accountserver.AccountServer;

/**
 * With no network reported, the phone sign-in page offers the QR code: its link opens the QR dialog,
 * and the code confirmed on the phone of one of two accounts signs this device in to that account.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeHintLoginTest {
    private AccountServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        context = RuntimeEnvironment.getApplication();
        UserAgreementRequester.saveUserAgreement(context, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String register(String phone) throws Exception {
        AccountApi.sendPhoneRegisterTicket(new SendPhoneTicketParams.Builder().phone(phone).build());
        return AccountApi.regByPhone(new PhoneTokenRegisterParams.Builder()
                .phoneTicketToken(phone, server.lastSmsCode(phone)).password("s3cret-Pass").serviceId("passportapi").build());
    }

    @Test
    public void theQrLinkOpensTheDialogAndTheConfirmedCodeSignsIn() throws Exception {
        register("+8613800000181");
        String userId = register("+8613800000182");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN").setPackage(context.getPackageName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent);
        shadowOf(controller.get()).setCallingPackage(context.getPackageName());
        Activity activity = controller.setup().get();
        waitFor(() -> activity.findViewById(R.id.qr_can_login) != null
                && activity.findViewById(R.id.qr_can_login).getVisibility() == View.VISIBLE);
        TextView hint = activity.findViewById(R.id.qr_can_login);
        ClickableSpan[] links = ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class);
        assertEquals(1, links.length);

        links[0].onClick(hint);
        waitFor(() -> server.confirmNewestQrCode("+8613800000182"));
        waitFor(() -> AccountManagerHelper.get(context).getXiaomiAccount() != null && activity.isFinishing());
        assertEquals(userId, AccountManagerHelper.get(context).getXiaomiAccount().name);
        assertTrue(activity.isFinishing());
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
