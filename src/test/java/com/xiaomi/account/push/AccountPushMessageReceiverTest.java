package com.xiaomi.account.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.ui.ShowPushCodeDialogActivity;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import accountserver.AccountServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A push broadcast, or a tapped FCM notification through PushMessageProxyActivity, reaches the push handler by its alias:
 * "p_" plain, "s_" safe, else only when it names the signed-in account; the app's handler shows a safe ticket's push code.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPushMessageReceiverTest {
    private final List<String> received = new ArrayList<>();
    private PushEventHandler saved;

    @Before
    public void setUp() {
        saved = PushEventHandler.getHandler();
        PushEventHandler.setHandler(new PushEventHandler() {
            @Override
            public void onReceivedPlainMessage(Context appContext, String content, int notifyId) {
                received.add("plain:" + content + ":" + notifyId);
            }

            @Override
            public void onReceivedSafeMessage(Context appContext, String content) {
                received.add("safe:" + content);
            }

            @Override
            public void onRegisterSucceed(Context appContext, String regId) {
                received.add("register:" + regId);
            }
        });
    }

    @After
    public void tearDown() {
        PushEventHandler.setHandler(saved);
    }

    private void deliver(String alias, String userAccount, String content, String type) {
        MiPushMessage message = new MiPushMessage();
        message.setAlias(alias);
        message.setUserAccount(userAccount);
        message.setContent(content);
        message.setNotifyId(7);
        Intent intent = new Intent().putExtra(PushMessageReceiver.KEY_MESSAGE, message);
        if (type != null) {
            intent.putExtra(PushMessageReceiver.KEY_MESSAGE_TYPE, type);
        }
        new AccountPushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void passThroughMessagesAreRoutedByAlias() {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager.get(context).addAccountExplicitly(new Account("1001", "com.xiaomi"), null, null);

        deliver("p_1001_dev", null, "a", null);
        deliver("s_1001_dev", null, "b", null);
        deliver(null, "1001", "c", null);
        deliver(null, "2002", "d", null);

        List<String> expected = new ArrayList<>();
        expected.add("plain:a:7");
        expected.add("safe:b");
        expected.add("safe:c");
        assertEquals(expected, received);
    }

    @Test
    public void onlyPlainNotificationsAreHandledOnClick() {
        deliver("s_1001_dev", null, "b", PushMessageReceiver.TYPE_NOTIFICATION_CLICKED);
        deliver("p_1001_dev", null, "a", PushMessageReceiver.TYPE_NOTIFICATION_CLICKED);

        List<String> expected = new ArrayList<>();
        expected.add("plain:a:7");
        assertEquals(expected, received);
    }

    private void tap(String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushMessageProxyActivity.class)
                .putExtra("payload", content);
        PushMessageProxyActivity activity = Robolectric.buildActivity(PushMessageProxyActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappedFcmNotificationsHandOnTheirInnerPayload() {
        tap("{\"type\":\"ticket\",\"payload\":\"t\"}");
        tap("{\"type\":\"twoFactorAuth\",\"payload\":\"f\"}");
        tap("{\"type\":\"custom\",\"payload\":\"c\"}");

        List<String> expected = new ArrayList<>();
        expected.add("safe:t");
        expected.add("plain:f:0");
        assertEquals(expected, received);
    }

    @Test
    public void aSafeTicketMessagePostsThePushCode() throws Exception {
        PushEventHandler.setHandler(saved); // the app's own handler, as its start set it
        Context context = RuntimeEnvironment.getApplication();
        AccountServer server = TestAccounts.startServer();
        try {
            String phone = "+8613800000096";
            String userId = TestAccounts.register(server, phone, TestAccounts.PASSWORD);
            TestAccounts.signIn(userId, "s3cret-Pass", null);

            deliver("s_" + userId + "_dev", null, Base64.encodeToString(
                    "{\"message\":\"m-1\",\"info\":{\"type\":\"ticket\"}}".getBytes(), Base64.NO_WRAP), null);

            NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (int i = 0; i < 200 && shadowOf(notifications).getNotification(1001) == null; i++) {
                Thread.sleep(50);
            }
            Notification notification = shadowOf(notifications).getNotification(1001);
            assertNotNull(notification);
            Intent show = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(ShowPushCodeDialogActivity.class.getName(), show.getComponent().getClassName());
            assertFalse(TextUtils.isEmpty(show.getStringExtra("push_code")));
        } finally {
            server.stop();
        }
    }

    private void command(String command, long resultCode) {
        MiPushCommandMessage message = new MiPushCommandMessage(command, resultCode, null, null,
                Collections.singletonList("reg-1"));
        new AccountPushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent().putExtra(PushMessageReceiver.KEY_COMMAND, message));
    }

    @Test
    public void onlyASuccessfulRegisterHandsOnTheRegId() {
        command("register", 70000001L);
        command("set-alias", 0L);
        command("register", 0L);

        List<String> expected = new ArrayList<>();
        expected.add("register:reg-1");
        assertEquals(expected, received);
    }
}
