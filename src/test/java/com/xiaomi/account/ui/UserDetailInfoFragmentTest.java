package com.xiaomi.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.utils.SysHelper;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.data.XMPassportInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import account.cloud.AppContextHolder;
import accountserver.AccountServer;

/** The personal-info screen renames the account on the server once the new name passes its checks. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailInfoFragmentTest {
    private static final String PHONE = "+8613800000061";
    private AccountServer server;
    private Context context;

    @Before
    public void signIn() throws Exception {
        server = TestAccounts.startServer();
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        String userId = TestAccounts.registerAndSignIn(server, PHONE);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aValidNewNameIsUploadedAndShownAndAnInvalidOneKeepsTheDialogOpen() {
        UserDetailInfoActivity activity = Robolectric.buildActivity(UserDetailInfoActivity.class).setup().get();
        UserDetailInfoFragment fragment = (UserDetailInfoFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        Preference namePref = fragment.findPreference("pref_account_username");
        assertEquals(context.getString(R.string.username_not_set), namePref.getSummary());

        namePref.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.username_input);
        input.setText("a/b");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.username_error_text).getVisibility());

        input.setText("Nick Name");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Nick Name".equals(String.valueOf(namePref.getSummary())));
        assertEquals("Nick Name", String.valueOf(namePref.getSummary()));
        AccountManagerHelper helper = AccountManagerHelper.get(context);
        assertEquals("Nick Name", helper.getUserData(helper.getXiaomiAccount(), "acc_user_name"));
        XiaomiUserCoreInfo onServer = SysHelper.queryXiaomiUserCoreInfo(context, XMPassportInfo.build(context, "passportapi"),
                Collections.singletonList(XiaomiUserCoreInfo.Flag.BASE_INFO));
        assertEquals("Nick Name", onServer.userName);
    }

    /** Lets the background tasks run and their results reach the main thread, up to two seconds. */
    private static void waitFor(BooleanSupplier done) {
        TestAccounts.waitFor(done, 100);
    }
}
