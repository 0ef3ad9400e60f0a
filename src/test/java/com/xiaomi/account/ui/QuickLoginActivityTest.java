package com.xiaomi.account.ui;

import static com.xiaomi.account.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.widget.PasswordView;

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
 * Signing the device's account in again in the password dialog that the authenticator's quick-login
 * intent opens: a wrong password is told in a message over the dialog, the right one renews the
 * account's pass token and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginActivityTest {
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
    public void theRightPasswordSignsInAgainAndAWrongOneIsTold() throws Exception {
        TestAccounts.register(server, "+8613800000151", "other-Pass");
        String userId = TestAccounts.register(server, "+8613800000152", "s3cret-Pass");
        AccountManagerHelper helper = AccountManagerHelper.get(context);
        TestAccounts.signIn(userId, "s3cret-Pass");
        String oldPassToken = helper.getPassToken(helper.getXiaomiAccount());

        Intent intent = helper.createQuickLoginIntent(null, null).putExtra("skip_login_pre_page", true);
        assertEquals(QuickLoginActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<QuickLoginActivity> controller = Robolectric.buildActivity(QuickLoginActivity.class, intent);
        shadowOf(controller.get()).setCallingPackage(context.getPackageName());
        Activity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog passwordDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(passwordDialog.isShowing());

        ((PasswordView) passwordDialog.findViewById(R.id.password_view)).setPassword("other-Pass");
        passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> message() != null);
        assertEquals(context.getString(R.string.error_wrong_password), message());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(passwordDialog.isShowing());
        assertFalse(activity.isFinishing());
        error.dismiss();

        ((PasswordView) passwordDialog.findViewById(R.id.password_view)).setPassword("s3cret-Pass");
        passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        controller.pause().stop().destroy();
        assertFalse(passwordDialog.isShowing());
        assertEquals(userId, helper.getXiaomiAccount().name);
        assertNotEquals(oldPassToken, helper.getPassToken(helper.getXiaomiAccount()));
    }

    /** The message of the dialog shown last, while it shows one. */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null || message.getText().length() == 0 ? null : message.getText().toString();
    }
}
