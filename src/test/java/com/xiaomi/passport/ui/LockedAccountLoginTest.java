package com.xiaomi.passport.ui;

import static com.xiaomi.account.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import accountserver.AccountServer;

/**
 * A phone that Find Device locked for one account: choosing password sign-in opens the
 * locked-account page, which takes only the locking account's password, not another account's.
 */
@RunWith(RobolectricTestRunner.class)
public class LockedAccountLoginTest {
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
    public void onlyTheLockingAccountsPasswordSignsIn() throws Exception {
        String owner = TestAccounts.register(server, "+8613800000161", "owner-Pass");
        TestAccounts.register(server, "+8613800000162", "other-Pass");
        // The phone's Find Device service: on and locked for the owner's account.
        context.getSharedPreferences("find_device_status", Context.MODE_PRIVATE).edit().putBoolean("open", true)
                .putBoolean("locked", true).putString("session_user_id", owner).commit();

        Intent intent = TestAccounts.loginIntent();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent);
        shadowOf(controller.get()).setCallingPackage(context.getPackageName());
        Activity activity = controller.setup().get();
        waitFor(() -> activity.findViewById(R.id.password_login_btn) != null);
        activity.findViewById(R.id.password_login_btn).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_activate_account) != null);

        TextView password = activity.findViewById(R.id.et_account_password);
        password.setText("other-Pass");
        activity.findViewById(R.id.btn_activate_account).performClick();
        waitFor(() -> message() != null);
        assertEquals(context.getString(R.string.error_wrong_password), message());
        assertEquals(View.GONE, activity.findViewById(R.id.et_captcha_area).getVisibility());
        assertNull(AccountManagerHelper.get(context).getXiaomiAccount());
        ShadowDialog.getLatestDialog().dismiss();

        password.setText("owner-Pass");
        activity.findViewById(R.id.btn_activate_account).performClick();
        waitFor(activity::isFinishing);
        assertEquals(owner, AccountManagerHelper.get(context).getXiaomiAccount().name);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The message of the dialog shown last, while it shows one. */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null || message.getText().length() == 0 ? null : message.getText().toString();
    }
}
