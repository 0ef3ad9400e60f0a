package com.xiaomi.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.xiaomi.account.TestAccounts;
import com.xiaomi.accountsdk.account.data.MiLoginResult;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.passport.uicontroller.IMiPassportUIControllerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import accountserver.AccountServer;

/** C11: a UI process signs in through the bound service's binder. */
@RunWith(RobolectricTestRunner.class)
public class MiPassportUIControllerServiceTest {
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = TestAccounts.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void passwordLoginThroughTheBinderGivesTokensOrTheWrongPasswordCode() throws Exception {
        String phone = "+8613800000003";
        String userId = TestAccounts.register(server, phone, TestAccounts.PASSWORD);
        IMiPassportUIControllerService service = IMiPassportUIControllerService.Stub.asInterface(
                Robolectric.buildService(MiPassportUIControllerService.class).create().get().onBind(new Intent()));

        MiLoginResult ok = service.loginByPassword(new PasswordLoginParams.Builder()
                .setUserId(phone).setPassword("s3cret-Pass").setServiceId("passportapi").build());
        MiLoginResult wrong = service.loginByPassword(new PasswordLoginParams.Builder()
                .setUserId(phone).setPassword("nope").setServiceId("passportapi").build());

        assertEquals(0, ok.resultCode);
        assertEquals(userId, ok.accountInfo.getUserId());
        assertTrue(ok.accountInfo.getServiceToken() != null && ok.accountInfo.getPassToken() != null);
        assertEquals(4, wrong.resultCode);
        assertTrue(wrong.passwordError);
    }
}
