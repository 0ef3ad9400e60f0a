package com.xiaomi.account.push;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** An FCM data message reaches the push handler as plain or safe by its isMessageEncrypt flag, only with an account signed in. */
@RunWith(RobolectricTestRunner.class)
public class AccountPushMessageServiceTest {
    private final List<String> received = new ArrayList<>();
    private PushEventHandler saved;

    @Before
    public void setUp() {
        saved = PushEventHandler.getHandler();
        PushEventHandler.setHandler(new PushEventHandler() {
            @Override
            public void onReceivedPlainMessage(Context appContext, String content, int notifyId) {
                received.add("plain:" + content);
            }

            @Override
            public void onReceivedSafeMessage(Context appContext, String content) {
                received.add("safe:" + content);
            }

            @Override
            public void onRegisterSucceed(Context appContext, String regId) {
                received.add("token:" + regId);
            }
        });
    }

    @After
    public void tearDown() {
        PushEventHandler.setHandler(saved);
    }

    private void send(Intent intent) {
        intent.setAction(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        Robolectric.buildService(AccountPushMessageService.class, intent).create().startCommand(0, 1);
    }

    private void message(String payload, String encrypted) {
        send(new Intent().putExtra("payload", "{\"payload\":\"" + payload + "\",\"isMessageEncrypt\":\"" + encrypted + "\"}"));
    }

    @Test
    public void dataMessagesAreHandedOnOnlyWithAnAccount() {
        message("ignored", "true");
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("1001", "com.xiaomi"), null, null);
        message("a", "false");
        message("b", "true");
        send(new Intent().putExtra(FirebaseMessagingService.EXTRA_TOKEN, "tok"));

        List<String> expected = new ArrayList<>();
        expected.add("plain:a");
        expected.add("safe:b");
        expected.add("token:tok");
        assertEquals(expected, received);
    }
}
