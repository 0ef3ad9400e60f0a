package com.xiaomi.passport.accountmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.xiaomi.account.TestAccounts;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.utils.DeviceIdHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;
import removal.AccountRemovalPolicy;
import store.AccountInfoStore;
import account.cloud.UserAgreementRequester;

/** The account and its tokens as AccountManagerHelper keeps them in AccountManager (type com.xiaomi). */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerHelperTest {
    private Context context;
    private AccountManagerHelper helper;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        UserAgreementRequester.saveUserAgreement(RuntimeEnvironment.getApplication(), true);
        helper = AccountManagerHelper.getInstance(context);
    }

    private static AccountInfo signIn(String passToken) {
        return new AccountInfo.Builder().userId("1001").encryptedUserId("enc-1001").passToken(passToken)
                .pSecurity("psec").serviceId("passportapi").serviceToken("st-1").security("ssec").hasPwd(true)
                .build();
    }

    @Test
    public void savedSignInComesBackAsTheAccountItsPassTokenAndServiceToken() {
        helper.saveAccountInfo(signIn("pt-1"));

        Account account = helper.getXiaomiAccount();
        assertEquals(new Account("1001", "com.xiaomi"), account);
        assertEquals("pt-1", helper.getPassToken(account));
        assertEquals("enc-1001", helper.getUserData(account, "encrypted_user_id"));
        assertEquals("true", helper.getUserData(account, "has_password"));
        ServiceTokenResult token = helper.getServiceToken(account, "passportapi", null).get();
        assertEquals(ServiceTokenResult.ErrorCode.ERROR_NONE, token.errorCode);
        assertEquals("st-1", token.serviceToken);
        assertEquals("ssec", token.security);
        assertEquals("enc-1001", token.cUserId);

        // Signing in again replaces the passToken of the same account; a service the new sign-in did
        // not ask for keeps its token.
        AccountInfoStore.store(context, account, "deviceinfo", "dsec", "enc-1001", "st-dev");
        helper.saveAccountInfo(new AccountInfo.Builder().userId("1001").passToken("pt-2").build());
        assertEquals(1, AccountManager.get(context).getAccountsByType("com.xiaomi").length);
        assertEquals("pt-2", helper.getPassToken(account));
        assertEquals("st-dev", helper.peekServiceToken(account, "deviceinfo", null).serviceToken);

        // What the sign-in page saves last (the user id and its auth token) leaves the stored passToken.
        helper.saveAccountInfo(new AccountInfo.Builder().userId("1001").authToken("st-1,ssec").build());
        assertEquals("pt-2", helper.getPassToken(account));
    }

    @Test
    public void anInvalidatedServiceTokenIsNoLongerStored() {
        helper.saveAccountInfo(signIn("pt-1"));
        Account account = helper.getXiaomiAccount();

        ServiceTokenResult peeked = helper.peekServiceToken(account, "passportapi", null);
        assertTrue(peeked.peeked);
        helper.invalidateServiceToken(peeked).get();

        assertNull(helper.peekServiceToken(account, "passportapi", null));
        assertEquals("pt-1", helper.getPassToken(account));
        helper.clearPassword(account);
        assertNull(helper.getPassToken(account));
        assertEquals(ServiceTokenResult.ErrorCode.ERROR_NO_ACCOUNT,
                helper.getServiceToken(null, "passportapi", null).get().errorCode);
    }

    @Test
    public void theAuthenticatorAllowsRemovalOnlyWhileTheAppSwitchedItOn() {
        helper.saveAccountInfo(signIn("pt-1"));
        Account account = helper.getXiaomiAccount();
        assertFalse(AccountRemovalPolicy.isRemovalAllowed(context, account));
        assertTrue(AccountRemovalPolicy.canRemove(context, account));
        assertFalse(AccountRemovalPolicy.canRemove(context, new Account("other", "com.xiaomi")));

        AccountRemovalPolicy.apply(context, account, true);
        assertTrue(AccountRemovalPolicy.isRemovalAllowed(context, account));
        AccountRemovalPolicy.apply(context, account, false);
        assertFalse(AccountRemovalPolicy.isRemovalAllowed(context, account));

        assertTrue(AccountRemovalPolicy.removeAccount(context));
        assertNull(helper.getXiaomiAccount());
        assertFalse(AccountRemovalPolicy.removeAccount(context));
    }

    @Test
    public void quickLoginNeedsAPassTokenTheServerStillAccepts() throws Exception {
        AccountServer server = AccountServer.start();
        try {
            String phone = "+8613800000002";
            String userId = TestAccounts.register(server, phone, TestAccounts.PASSWORD);
            PasswordLoginParams login = new PasswordLoginParams.Builder().setUserId(userId).setPassword("s3cret-Pass")
                    .setServiceId("passportapi").build();
            helper.saveAccountInfo(DeviceIdHelper.loginByPassword(login));
            Account account = helper.getXiaomiAccount();

            assertTrue(helper.canQuickLogin(account, "passportapi"));
            assertTrue(helper.hasPassword(account, null));

            // A sign-in elsewhere replaces the pass token on the server: the stored one no longer passes.
            DeviceIdHelper.loginByPassword(login);
            assertFalse(helper.canQuickLogin(account, "passportapi"));
            assertFalse(helper.hasPassword(account, null));
        } finally {
            server.stop();
        }
    }
}
