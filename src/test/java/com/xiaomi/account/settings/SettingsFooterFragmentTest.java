package com.xiaomi.account.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.ui.AccountSettingsActivity;
import com.xiaomi.account.ui.RemoveAccountDialogActivity;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.DeviceIdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import account.cloud.AppContextHolder;
import account.cloud.UserAgreementRequester;
import accountserver.AccountServer;
import request.AccountRequest;

/** Logout from the home page's footer: the account leaves this phone and its session ends at the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFooterFragmentTest {

    @Test
    public void theFooterLogsTheAccountOutHereAndAtTheServer() throws Exception {
        AccountServer server = AccountServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
            AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
            UserAgreementRequester.saveUserAgreement(context, true);
            String phone = "+8613800000094";
            String userId = TestAccounts.register(server, phone, TestAccounts.PASSWORD);
            AccountManagerHelper helper = AccountManagerHelper.getInstance(context);
            TestAccounts.signIn(userId, "s3cret-Pass", null);
            Account account = helper.getXiaomiAccount();
            String passToken = helper.getPassToken(account);

            Activity home = Robolectric.buildActivity(AccountSettingsActivity.class,
                    AccountSettingsActivity.getAccountSettingsActivityIntent(context)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The user scrolls down to the footer at the end of the home page.
            RecyclerView list = ((SettingsPreferenceFragment) ((AccountSettingsActivity) home).getSupportFragmentManager()
                    .findFragmentById(android.R.id.content)).getListView();
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            View logout = home.getWindow().getDecorView().findViewById(IdRes.LOGOUT_BUTTON);
            assertNotNull(logout);
            logout.performClick();

            // No pre-page for this account, so the remove-account page comes next.
            ShadowActivity.IntentForResult removePage = awaitStartedForResult(home);
            assertEquals(RemoveAccountDialogActivity.class.getName(), removePage.intent.getComponent().getClassName());
            ActivityController<RemoveAccountDialogActivity> remove =
                    Robolectric.buildActivity(RemoveAccountDialogActivity.class, removePage.intent).setup();
            await(() -> remove.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(remove.get()).getResultCode());
            shadowOf(home).receiveResult(removePage.intent, Activity.RESULT_OK, null);

            assertNull(helper.getXiaomiAccount());
            assertTrue(home.isFinishing());
            assertEquals("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN", shadowOf(home).getNextStartedActivity().getAction());
            try {
                DeviceIdHelper.getAccountInfo(context, new AccountRequest.Builder().setAccountName(userId)
                        .setPassToken(passToken).setServiceId("passportapi").build());
                fail("the server still takes the logged-out pass token");
            } catch (java.io.IOException e) {
                throw e;
            } catch (Exception expected) {
                // the server refuses the session that ended
            }
        } finally {
            server.stop();
        }
    }

    private static ShadowActivity.IntentForResult awaitStartedForResult(Activity activity) throws InterruptedException {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        assertTrue(TestAccounts.waitFor(condition, 500));
    }
}
