package com.xiaomi.passport.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.ui.LoginActivity;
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
        server = TestAccounts.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theQrLinkOpensTheDialogAndTheConfirmedCodeSignsIn() throws Exception {
        TestAccounts.register(server, "+8613800000181", TestAccounts.PASSWORD);
        String userId = TestAccounts.register(server, "+8613800000182", TestAccounts.PASSWORD);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Intent intent = TestAccounts.loginIntent();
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
        TestAccounts.waitFor(done, 250);
    }
}
