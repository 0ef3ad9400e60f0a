package com.xiaomi.account.nearfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;

import com.xiaomi.account.ShadowNChannelManager;
import com.xiaomi.account.invitemember.InviteFocusNotifier;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.continuity.ContinuityListenerService;
import com.xiaomi.continuity.IStaticConfigService;
import com.xiaomi.continuity.ServiceName;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * A nearby device's invite reaches the app through the continuity service it declares: the invite
 * notification is posted, and confirming it opens the invite's page.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountContinuityServiceTest {
    private static final String STATIC_CONFIG = "com.xiaomi.continuity.action.STATIC_CONFIG_ACTION";

    @Test
    public void aNearbyInviteIsNotifiedAndItsConfirmationOpensThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The near-field singletons outlive an earlier test's application: this test's application starts them anew.
        ReflectionHelpers.setStaticField(NearFieldReceiverManager.class, "instance", null);
        ReflectionHelpers.setStaticField(InviteFocusNotifier.class, "sInstance", null);
        NearFieldReceiverManager.getInstance(app).registerAllReceivers();
        Intent bind = new Intent(STATIC_CONFIG).setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(bind, 0);
        assertEquals(1, services.size());
        Class<? extends ContinuityListenerService> declared = Class.forName(services.get(0).serviceInfo.name)
                .asSubclass(ContinuityListenerService.class);
        IBinder binder = Robolectric.buildService(declared, bind).create().bind().get().onBind(bind);
        IStaticConfigService.Stub.asInterface(binder).onNotify(new Intent("com.xiaomi.continuity.action.REQUEST_CONNECTION"));
        shadowOf(Looper.getMainLooper()).idle();

        String accept = AccountConstants.INVITE_ACCEPT_URL_PREFIX + "?inviteKey=k-7";
        JSONObject invite = new JSONObject()
                .put("inviterNickName", "Grandma")
                .put("acceptInvite", accept)
                .put("base64Avatar", "")
                .put("serverMsg", new JSONObject().put("invitationKey", "k-7").put("invitationId", "i-7"));
        JSONObject message = new JSONObject().put("Type", "invite_type").put("Data", invite);
        assertTrue(ShadowNChannelManager.openChannelFrom("nearby-phone", new ServiceName(app.getPackageName(),
                "MiAccountContinuity"), ContinuityDataUtil.encodePayload(message)));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(188);
        assertNotNull(shown);
        assertTrue(shadowOf(shown).getContentText().toString().contains("Grandma"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(188));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertNotNull(page);
        assertEquals("com.xiaomi.account.ui.PassportJsbWebViewActivity", page.getComponent().getClassName());
        assertEquals(accept, page.getStringExtra("url"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // An invite whose accept address lies outside the accept pages is dismissed and opens nothing.
        invite.put("acceptInvite", "https://elsewhere.example/family/accept?inviteKey=k-8");
        assertTrue(ShadowNChannelManager.openChannelFrom("other-phone", new ServiceName(app.getPackageName(),
                "MiAccountContinuity"), ContinuityDataUtil.encodePayload(message)));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(notifications).getNotification(188).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(188));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
