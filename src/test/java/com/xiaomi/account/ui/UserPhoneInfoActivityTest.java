package com.xiaomi.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import account.cloud.AppContextHolder;
import account.cloud.UserAgreementRequester;
import accountserver.AccountServer;
import account.cloud.UserAgreementRequester;

/** The safe-phone screen replaces the bound phone with a new one once the code sent to it comes back. */
@RunWith(RobolectricTestRunner.class)
public class UserPhoneInfoActivityTest {
    private static final String OLD_PHONE = "+8613800000051";
    private static final String NEW_PHONE = "+8613800000052";
    private AccountServer server;
    private Context context;
    private String userId;

    @Before
    public void signIn() throws Exception {
        server = TestAccounts.startServer();
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        // The user accepted the agreement, which lets the app reach the network before any account exists.
        UserAgreementRequester.saveUserAgreement(RuntimeEnvironment.getApplication(), true);
        userId = TestAccounts.registerAndSignIn(server, OLD_PHONE);
        AccountManagerHelper helper = AccountManagerHelper.get(context);
        helper.setUserData(helper.getXiaomiAccount(), "acc_user_phone", OLD_PHONE);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theCodeSentToTheNewPhoneReplacesTheBoundPhoneAndAWrongOneDoesNot() {
        Intent intent = new Intent("com.xiaomi.account.action.VIEW_BIND_PHONE_INFO").setPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(UserPhoneInfoActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.user_phone_input)).setText(NEW_PHONE);
        activity.findViewById(R.id.user_phone_send_code).performClick();
        waitFor(() -> activity.findViewById(R.id.sms_code_edit) != null);
        assertNotNull(server.lastSmsCode(NEW_PHONE));

        ((EditText) activity.findViewById(R.id.sms_code_edit)).setText("000000x");
        activity.findViewById(R.id.verifyButton).performClick();
        // The progress dialog gives way to the error message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(userId, server.userIdOfPhone(OLD_PHONE));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) activity.findViewById(R.id.sms_code_edit)).setText(server.lastSmsCode(NEW_PHONE));
        activity.findViewById(R.id.verifyButton).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(userId, server.userIdOfPhone(NEW_PHONE));
        assertNull(server.userIdOfPhone(OLD_PHONE));
    }

    /** Lets the background tasks run and their results reach the main thread, up to two seconds. */
    private static void waitFor(BooleanSupplier done) {
        TestAccounts.waitFor(done, 100);
    }
}
