package torsatec;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.QueryPhoneInfoParams;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.utils.DeviceIdHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.cloud.AppContextHolder;
import account.cloud.UserAgreementRequester;
import accountserver.AccountServer;
import sms.SmsUplinkScene;

/**
 * SMS uplink sign-in: the gateway is looked up, the phone's SMS carrying the ticket reaches it,
 * and the verified ticket's token signs the phone in.
 */
@RunWith(RobolectricTestRunner.class)
public class TorsaTecHelperTest {
    private static final String PHONE = "+8613800000091";
    private AccountServer server;

    @Before
    public void start() throws Exception {
        server = AccountServer.start();
        UserAgreementRequester.saveUserAgreement(RuntimeEnvironment.getApplication(), true);
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        AccountApi.sendPhoneRegisterTicket(new SendPhoneTicketParams.Builder().phone(PHONE).build());
        AccountApi.regByPhone(new PhoneTokenRegisterParams.Builder()
                .phoneTicketToken(PHONE, server.lastSmsCode(PHONE)).password("s3cret-Pass").serviceId("passportapi").build());
    }

    @After
    public void stop() {
        server.stop();
    }

    private static class Outcome implements UplinkCallback {
        String gateway;
        String token;
        boolean failed;

        public void onNoGateway() {
            failed = true;
        }

        public void onVerifySuccess(String str) {
            token = str;
        }

        public void onGatewayFound(String number) {
            gateway = number;
        }

        public void onVerifyError(PassThroughErrorInfo passThroughErrorInfo) {
            failed = true;
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void uplinkTicketSignsThePhoneIn() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TorsaTecHelper helper = new TorsaTecHelper(activity, null, PHONE, "passportapi", "CN",
                SmsUplinkScene.LOGIN.getValue(), "PH");
        Outcome outcome = new Outcome();
        helper.setCallback(outcome);

        helper.fetchGateways(false);
        waitFor(() -> outcome.gateway != null || outcome.failed);
        assertNotNull(outcome.gateway);

        // The SMS the phone sends reaches the gateway; a ticket it never sent is refused.
        String ticket = sms.UplinkTicketHelper.generateTicket();
        helper.verifyCode(ticket);
        waitFor(() -> outcome.token != null || outcome.failed);
        assertNull(outcome.token);

        outcome.failed = false;
        server.receiveUplinkSms(PHONE, helper.buildSmsContent(SmsUplinkScene.LOGIN.getOperationName(), ticket));
        helper.verifyCode(ticket);
        waitFor(() -> outcome.token != null || outcome.failed);
        assertNotNull(outcome.token);
        // The token stands in for a typed SMS code, as startLogin uses it.
        String ticketToken = XMPassport.queryPhoneUserInfo(new QueryPhoneInfoParams.Builder()
                .phoneTicket(PHONE, outcome.token).build()).ticketToken;
        assertNotNull(DeviceIdHelper.loginByPhoneTicket(new PhoneTicketLoginParams.Builder()
                .phoneTicketToken(PHONE, ticketToken).serviceId("passportapi").build()).userId);
    }
}
