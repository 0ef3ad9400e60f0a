package com.xiaomi.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.account.IXiaomiAuthResponse;
import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.invitemember.InviteMemberResponse;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.AccountSdkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import account.cloud.AppContextHolder;
import accountserver.AccountServer;

/** The invite sheet over its activity lists the channels; picking SMS sends the invitation and answers the page. */
@RunWith(RobolectricTestRunner.class)
public class InviteMemberActivityTest {
    private static final String PHONE = "+8613800000091";
    private AccountServer server;
    private Application app;

    @Before
    public void signInWithMessagingInstalled() throws Exception {
        server = TestAccounts.startServer();
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setApplication(app);
        AccountSdkConfig.setApplication(app);
        String userId = TestAccounts.registerAndSignIn(server, PHONE);
        PackageInfo messaging = new PackageInfo();
        messaging.packageName = "com.android.mms";
        shadowOf(app.getPackageManager()).installPackage(messaging);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theSheetListsTheChannelsAndSmsAnswersThePage() {
        List<Bundle> answers = new ArrayList<>();
        Intent intent = new Intent(app, InviteMemberActivity.class)
                .putExtra(InviteMemberActivity.EXTRA_INVITE_MEMBER_TITLE, "Invite to the family")
                .putExtra(InviteMemberActivity.EXTRA_INVITE_MEMBER_URL, "https://family.account.example/family/createInvitation")
                .putExtra(InviteMemberActivity.EXTRA_INVITE_MEMBER_WEBVIEW, AccountConstants.INVITE_PAGE_URL)
                .putExtra(InviteMemberActivity.EXTRA_INVITE_MEMBER_CALLBACK, new InviteMemberResponse(new IXiaomiAuthResponse.Stub() {
                    public void onResult(Bundle result) {
                        answers.add(result);
                    }

                    public void onCancel() {
                    }
                }));
        InviteMemberActivity activity = Robolectric.buildActivity(InviteMemberActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Invite to the family", ((TextView) activity.findViewById(R.id.invite_title)).getText().toString());
        ViewGroup list = activity.findViewById(R.id.invite_channel_list);
        List<String> labels = new ArrayList<>();
        View sms = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            String label = ((TextView) list.getChildAt(i).findViewById(R.id.channel_label)).getText().toString();
            labels.add(label);
            if (label.equals(activity.getString(com.xiaomi.account.StringIds.invite_channel_sms))) {
                sms = list.getChildAt(i);
            }
        }
        assertEquals(labels.toString(), 3, labels.size());
        assertNotNull(labels.toString(), sms);

        sms.performClick();
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(labels.toString(), 1, answers.size());
        assertTrue(answers.get(0).getString(InviteMemberActivity.EXTRA_CALLBACK_INVITE_MESSAGE).contains("link"));
        assertTrue(activity.isFinishing());
    }
}
