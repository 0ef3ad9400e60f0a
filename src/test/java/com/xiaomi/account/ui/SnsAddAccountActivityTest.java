package com.xiaomi.account.ui;

import static com.xiaomi.account.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.sns.master.SNSAuthProxyActivity;
import com.xiaomi.account.sns.weixin.WXEntryActivity;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import accountserver.AccountServer;

/**
 * Binding WeChat to the signed-in account from its third-party list: the identity page first (its
 * result as the page's bridge sets it), then WeChat's sign-in; a WeChat user bound to one account
 * can't be bound to a second.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PassportJsbWebViewActivityTest.StatvfsOs.class)
public class SnsAddAccountActivityTest {
    private AccountServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestAccounts.startServer();
        context = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(context.getPackageManager()).installPackage(weChat);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signInNewAccount(String phone) throws Exception {
        AccountManagerHelper helper = AccountManagerHelper.get(context);
        if (helper.getXiaomiAccount() != null) {
            AccountManager.get(context).removeAccountExplicitly(helper.getXiaomiAccount());
        }
        String userId = TestAccounts.register(server, phone, TestAccounts.PASSWORD);
        TestAccounts.signIn(userId, "s3cret-Pass");
    }

    /** From the list of third-party logins, taps WeChat and confirms the password on the identity page. */
    private Activity bindWeChat(String weChatCode) throws Exception {
        Activity list = Robolectric.buildActivity(SnsListActivity.class).setup().get();
        ListView rows = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        rows.performItemClick(null, 2, 2);
        Activity page = TestAccounts.startOwn(SnsAddAccountActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("WeChat", ((TextView) page.findViewById(R.id.sns_title)).getText().toString());

        page.findViewById(R.id.btn_bind_sns).performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent identityPage = shadowOf(page).getNextStartedActivity();
        Activity identity = PassportJsbWebViewActivityTest.confirmIdentity(server, identityPage, "s3cret-Pass");
        shadowOf(page).receiveResult(identityPage, shadowOf(identity).getResultCode(), shadowOf(identity).getResultIntent());

        Intent proxy = shadowOf(page).getNextStartedActivity();
        assertEquals(SNSAuthProxyActivity.class.getName(), proxy.getComponent().getClassName());
        Robolectric.buildActivity(SNSAuthProxyActivity.class, proxy).create();
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", 0)
                .putExtra("code", weChatCode).putExtra("state", context.getString(R.string.sns_state_wx))).create();
        return page;
    }

    @Test
    public void weChatIsBoundToTheFirstAccountAndRefusedToTheSecond() throws Exception {
        signInNewAccount("+8613800000131");
        Activity page = bindWeChat("wx-user-1");
        waitFor(page::isFinishing);
        assertEquals(server.baseUrl() + "/sns/bind/finish", shadowOf(page).getNextStartedActivity().getStringExtra("url"));

        signInNewAccount("+8613800000132");
        Activity second = bindWeChat("wx-user-1");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This social account is bound to another account",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(second.isFinishing());
    }
}
