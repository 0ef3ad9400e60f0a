package app.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.xiaomi.account.TestAccounts;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.data.InvitedMemberResult;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import account.cloud.AppContextHolder;
import account.error.InvitedMemberException;
import accountserver.AccountServer;
import invite.InviteChannel;
import invite.InviteStatus;
import login.callback.InvitedMemberCallback;

/**
 * Inviting a family member by SMS, as the invite sheet asks the account helper to: the invitation
 * service's invitation goes into the SMS composer; the service refuses past its limit.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteMemberTest {
    private static final String PHONE = "+8613800000081";
    private static final String CREATE_INVITATION = "https://family.account.example/family/createInvitation";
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

    private List<Object> invite() {
        List<Object> outcome = new ArrayList<>();
        AccountManagerHelper.getInstance(app).inviteMember(CREATE_INVITATION, AccountConstants.INVITE_PAGE_URL,
                InviteChannel.SMS, new InvitedMemberCallback() {
                    public void onSuccess(InvitedMemberResult result) {
                        outcome.add(result);
                    }

                    public void onFailure(Throwable ex) {
                        outcome.add(ex);
                    }
                });
        waitFor(() -> !outcome.isEmpty());
        return outcome;
    }

    @Test
    public void smsInviteSendsTheServicesInvitationUntilItsLimit() throws Exception {
        assertTrue(AccountManagerHelper.getInstance(app).getInviteChannels().contains(InviteChannel.SMS));

        Object outcome = invite().get(0);
        assertTrue(String.valueOf(outcome), outcome instanceof InvitedMemberResult);
        InvitedMemberResult result = (InvitedMemberResult) outcome;
        assertEquals(InviteChannel.SMS, result.type);
        assertEquals(InviteStatus.SENT, result.status);
        String link = new JSONObject(result.inviteMsg).getString("link");
        Intent composer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, composer.getAction());
        assertTrue(composer.getStringExtra("sms_body"), composer.getStringExtra("sms_body").contains(link));

        for (int i = 0; i < 4; i++) {
            assertTrue(invite().get(0) instanceof InvitedMemberResult);
        }
        Object refused = invite().get(0);
        assertTrue(String.valueOf(refused), refused instanceof InvitedMemberException);
        assertEquals(InvitedMemberResult.InviteError.INVITE_EXCEED, ((InvitedMemberException) refused).getErrorCode());
    }

    private static void waitFor(BooleanSupplier done) {
        TestAccounts.waitFor(done);
        assertNotNull(done);
    }
}
