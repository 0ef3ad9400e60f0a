package account.fido2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.os.Looper;

import com.xiaomi.account.fido2.bean.AccountFido2ValidRegisterUser;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.fido2sdk.common.SupportedAuthenticator;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.DeviceIdHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import accountserver.AccountServer;
import callback.ResultCallback;
import account.cloud.UserAgreementRequester;

/**
 * Fingerprint sign-in: the security page's switch registers a credential, the login page lists its
 * account and signs it in, and turning the switch off removes it. The device's FIDO2 client is the
 * host's (RobolectricFido2Client); the account server is its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Fido2LoginTest {
    private static final String PHONE = "+8613800000002";
    private AccountServer server;

    /** Waits, running the main thread, for what the helper hands its callback. */
    private static Object await(AccountFido2HelperCall call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        call.run(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                result.set(data == null ? "null" : data);
            }

            @Override
            public void onError(Throwable error) {
                result.set(error);
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return "null".equals(result.get()) ? null : result.get();
    }

    private static Object success(AccountFido2HelperCall call) throws Exception {
        Object result = await(call);
        if (result instanceof Throwable) {
            throw new AssertionError((Throwable) result);
        }
        return result;
    }

    private interface AccountFido2HelperCall {
        void run(ResultCallback callback);
    }

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        UserAgreementRequester.saveUserAgreement(RuntimeEnvironment.getApplication(), true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registeredFingerprintListsTheAccountAndSignsItInUntilRemoved() throws Exception {
        AccountApi.sendPhoneRegisterTicket(new SendPhoneTicketParams.Builder().phone(PHONE).build());
        String userId = AccountApi.regByPhone(new PhoneTokenRegisterParams.Builder()
                .phoneTicketToken(PHONE, server.lastSmsCode(PHONE)).password("s3cret-Pass").serviceId("passportapi").build());
        AccountManagerHelper store = AccountManagerHelper.get(RuntimeEnvironment.getApplication());
        store.saveAccountInfo(DeviceIdHelper.loginByPassword(new PasswordLoginParams.Builder()
                .setUserId(userId).setPassword("s3cret-Pass").setServiceId("passportapi").build()));
        Account account = store.getXiaomiAccount();
        AccountFido2Helper helper = new AccountFido2Helper(RuntimeEnvironment.getApplication());

        assertEquals(Boolean.TRUE, success(helper::getSupportedAuthenticators));
        assertEquals(Boolean.TRUE, success(cb -> helper.registration(account, SupportedAuthenticator.Authenticator.FINGERPRINT, null, cb)));

        List users = (List) success(helper::queryValidRegisteredList);
        assertEquals(1, users.size());
        assertEquals(userId, ((AccountFido2ValidRegisterUser) users.get(0)).userId);

        AccountInfo info = (AccountInfo) success(cb -> helper.fidoAuthAndLogin(userId, SupportedAuthenticator.Authenticator.FINGERPRINT, cb));
        assertEquals(userId, info.getUserId());
        assertNotNull(info.getPassToken());
        assertNotNull(info.getServiceToken());

        assertEquals(Boolean.TRUE, success(cb -> helper.deleteRegister(userId, null, cb)));
        assertNull(success(helper::queryValidRegisteredList));
        helper.release();
    }
}
