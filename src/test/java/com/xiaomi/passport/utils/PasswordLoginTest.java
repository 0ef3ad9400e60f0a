package com.xiaomi.passport.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xiaomi.account.TestAccounts;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.BindingType;
import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.accountsdk.account.data.SecurityQuestion;
import com.xiaomi.accountsdk.account.exception.InvalidVerifyCodeException;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.QueryPhoneInfoParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.error.AuthException;
import account.error.UserNotFoundException;
import accountserver.AccountServer;
import request.AccountRequest;

/** Sign-in through DeviceIdHelper against the account server's stand-in, with an account registered by phone. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    private static final String PHONE = "+8613800000001";
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = TestAccounts.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String register(String password) throws Exception {
        return TestAccounts.register(server, PHONE, password);
    }

    private static PasswordLoginParams login(String user, String password) {
        return new PasswordLoginParams.Builder().setUserId(user).setPassword(password).setServiceId("passportapi").build();
    }

    @Test
    public void passwordLoginReturnsTheAccountsTokensAndThePassTokenGetsServiceTokens() throws Exception {
        String userId = register("s3cret-Pass");

        AccountInfo info = DeviceIdHelper.loginByPassword(login(PHONE, "s3cret-Pass"));

        assertEquals(userId, info.getUserId());
        assertNotNull(info.getPassToken());
        assertNotNull(info.getServiceToken());
        assertNotNull(info.getSecurity());
        assertEquals(info.getServiceToken() + "," + info.getSecurity(), info.getAuthToken());

        AccountManagerHelper store = AccountManagerHelper.get(RuntimeEnvironment.getApplication());
        store.saveAccountInfo(info);
        Account account = store.getXiaomiAccount();
        assertEquals(userId, account.name);
        assertEquals(info.getPassToken(), store.getPassToken(account));
        assertEquals(info.getServiceToken(), store.peekServiceToken(account, "passportapi", null).serviceToken);

        AccountInfo again = DeviceIdHelper.getAccountInfo(null, new AccountRequest.Builder()
                .setAccountName(userId).setPassToken(info.getPassToken()).setServiceId("passportapi").build());
        assertEquals(userId, again.getUserId());
        assertNotEquals(info.getServiceToken(), again.getServiceToken());
    }

    @Test
    public void wrongPasswordIsAPasswordErrorAndUnknownUserIsNotFound() throws Exception {
        register("s3cret-Pass");
        try {
            DeviceIdHelper.loginByPassword(login(PHONE, "wrong"));
            fail("wrong password signed in");
        } catch (AuthException e) {
            assertTrue(e.isPasswordError());
        }
        try {
            DeviceIdHelper.loginByPassword(login("+8613899999999", "s3cret-Pass"));
            fail("unknown user signed in");
        } catch (UserNotFoundException expected) {
            // the server has no such account
        }
    }

    @Test
    public void staleOrForgedPassTokenIsRefused() throws Exception {
        String userId = register("s3cret-Pass");
        AccountInfo first = DeviceIdHelper.loginByPassword(login(userId, "s3cret-Pass"));
        DeviceIdHelper.loginByPassword(login(userId, "s3cret-Pass"));
        try {
            DeviceIdHelper.getAccountInfo(null, new AccountRequest.Builder()
                    .setAccountName(userId).setPassToken(first.getPassToken()).build());
            fail("a replaced pass token still gave a service token");
        } catch (AuthException e) {
            assertFalse(e.isPasswordError());
        }
    }

    @Test
    public void registrationNeedsTheSmsCodeTheServerSent() throws Exception {
        AccountApi.sendPhoneRegisterTicket(new SendPhoneTicketParams.Builder().phone(PHONE).build());
        String wrong = "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000";
        try {
            AccountApi.regByPhone(new PhoneTokenRegisterParams.Builder().phoneTicketToken(PHONE, wrong).password("p").build());
            fail("registered with a code the server never sent");
        } catch (InvalidResponseException e) {
            assertEquals(70008, e.code);
            assertNotNull(e.getPassThroughErrorInfo());
        }
        assertEquals(null, server.userIdOfPhone(PHONE));
    }

    private static PassportInfo passport(AccountInfo info, String serviceToken, String security) {
        return new PassportInfo(info.getUserId(), "passportapi", info.getEncryptedUserId(), serviceToken, security) {
            @Override
            public void refreshAuthToken(Context context) {
            }
        };
    }

    @Test
    public void accountCallsAreSignedWithTheServiceTokensSecurity() throws Exception {
        String userId = register("s3cret-Pass");
        AccountInfo info = DeviceIdHelper.loginByPassword(login(userId, "s3cret-Pass"));
        List<SecurityQuestion> questions = Collections.singletonList(new SecurityQuestion("first pet?", "rex"));

        XMPassport.setSecurityQuestions(passport(info, info.getServiceToken(), info.getSecurity()), questions, null);
        try {
            XMPassport.setSecurityQuestions(passport(info, info.getServiceToken(), "not-the-security"), questions, null);
            fail("a request signed with another security was accepted");
        } catch (AccessDeniedException expected) {
            // 403: the signature does not match
        }
        try {
            XMPassport.setSecurityQuestions(passport(info, "unknown-token", info.getSecurity()), questions, null);
            fail("an unknown service token was accepted");
        } catch (AuthenticationFailureException expected) {
            // 401: the caller refreshes its token
        }
    }

    @Test
    public void newPhoneIsBoundOnlyWithTheCodeSentToItAndThenSignsIn() throws Exception {
        String userId = register("s3cret-Pass");
        AccountInfo info = DeviceIdHelper.loginByPassword(login(userId, "s3cret-Pass"));
        PassportInfo passport = passport(info, info.getServiceToken(), info.getSecurity());
        String newPhone = "+8613800000002";

        XMPassport.sendVerifyCodeForBindingPhoneOrEmail(passport, newPhone, BindingType.REPLACE_PHONE);
        String code = server.lastSmsCode(newPhone);
        try {
            XMPassport.updateBindedPhoneOrEmail(passport, newPhone, BindingType.REPLACE_PHONE,
                    "000000".equals(code) ? "111111" : "000000", null, PHONE);
            fail("bound with a wrong code");
        } catch (InvalidVerifyCodeException expected) {
            // the phone stays as it was
        }
        XMPassport.updateBindedPhoneOrEmail(passport, newPhone, BindingType.REPLACE_PHONE, code, null, PHONE);

        assertEquals(userId, DeviceIdHelper.loginByPassword(login(newPhone, "s3cret-Pass")).getUserId());
    }

    @Test
    public void safeEmailIsBoundWithTheCodeMailedToTheSignedInAccount() throws Exception {
        String userId = register("s3cret-Pass");
        Context context = RuntimeEnvironment.getApplication();
        AccountManagerHelper.get(context).saveAccountInfo(DeviceIdHelper.loginByPassword(login(userId, "s3cret-Pass")));

        AccountApi.sendEmailVerifyCode(context, "me@mail.example", null, null, null);
        String code = server.lastSmsCode("me@mail.example");
        try {
            AccountApi.verifyEmail(context, null, "000000".equals(code) ? "111111" : "000000");
            fail("bound with a wrong code");
        } catch (InvalidResponseException e) {
            assertEquals(70012, e.code);
        }
        assertEquals("me@mail.example", AccountApi.verifyEmail(context, null, code));
    }

    @Test
    public void smsCodeGivesATicketTokenThatSignsInOnce() throws Exception {
        String userId = register("s3cret-Pass");
        AccountApi.sendPhoneLoginTicket(new SendPhoneTicketParams.Builder().phone(PHONE).build());
        String code = server.lastSmsCode(PHONE);
        try {
            XMPassport.queryPhoneUserInfo(new QueryPhoneInfoParams.Builder()
                    .phoneTicket(PHONE, "000000".equals(code) ? "111111" : "000000").build());
            fail("a wrong SMS code was accepted");
        } catch (InvalidVerifyCodeException expected) {
            // the code stays valid for the right answer
        }
        RegisterUserInfo phoneInfo = XMPassport.queryPhoneUserInfo(new QueryPhoneInfoParams.Builder().phoneTicket(PHONE, code).build());
        assertEquals(RegisterUserInfo.RegisterStatus.STATUS_REGISTERED_NOT_RECYCLED, phoneInfo.status);

        PhoneTicketLoginParams params = new PhoneTicketLoginParams.Builder().phoneTicketToken(PHONE, phoneInfo.ticketToken).build();
        AccountInfo info = DeviceIdHelper.loginByPhoneTicket(params);
        assertEquals(userId, info.getUserId());
        assertNotNull(info.getServiceToken());
        try {
            DeviceIdHelper.loginByPhoneTicket(params);
            fail("a ticket token signed in twice");
        } catch (AuthException expected) {
            // used up by the first sign-in
        }
    }
}
