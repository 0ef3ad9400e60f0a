package com.xiaomi.account.finddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.xiaomi.account.TestAccounts;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.DeviceIdHelper;
import com.xiaomi.accountsdk.account.IFindDeviceRemoveAccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import account.cloud.AppContextHolder;
import accountserver.AccountServer;
import request.AccountRequest;

import java.io.IOException;

/** Find Device removes the signed-in account, here and at the server, through the bound service; other callers are refused. */
@RunWith(RobolectricTestRunner.class)
public class FindDeviceRemoveAccountServiceTest {

    @Before
    public void setUp() {
        // As the application does at its start.
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
    }

    private IFindDeviceRemoveAccountService bind() throws Exception {
        IBinder binder = Robolectric.buildService(FindDeviceRemoveAccountService.class).create().get()
                .onBind(new Intent());
        return (IFindDeviceRemoveAccountService) binder.queryLocalInterface(binder.getInterfaceDescriptor());
    }

    @Test
    public void findDeviceRemovesTheSignedInAccountHereAndAtTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountServer server = TestAccounts.startServer();
        try {
            String phone = "+8613800000095";
            String userId = TestAccounts.register(server, phone, TestAccounts.PASSWORD);
            AccountManagerHelper helper = AccountManagerHelper.getInstance(context);
            TestAccounts.signIn(userId, "s3cret-Pass", null);
            String passToken = helper.getPassToken(helper.getXiaomiAccount());
            // Find Device's app calls.
            shadowOf(context.getPackageManager()).setNameForUid(4321, "com.xiaomi.finddevice");
            ShadowBinder.setCallingUid(4321);

            assertTrue(bind().removeAccount());
            assertEquals(0, AccountManager.get(context).getAccountsByType("com.xiaomi").length);
            try {
                DeviceIdHelper.getAccountInfo(context, new AccountRequest.Builder().setAccountName(userId)
                        .setPassToken(passToken).setServiceId("passportapi").build());
                fail("the server still takes the removed account's pass token");
            } catch (IOException e) {
                throw e;
            } catch (Exception expected) {
                // the server refuses the session that ended
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusesAnUnknownCaller() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager am = AccountManager.get(context);
        am.addAccountExplicitly(new Account("1001", "com.xiaomi"), null, null);
        ShadowBinder.setCallingUid(context.getApplicationInfo().uid + 1234);
        try {
            bind().removeAccount();
            fail("an unknown caller removed the account");
        } catch (SecurityException expected) {
        }
        assertEquals(1, am.getAccountsByType("com.xiaomi").length);
    }
}
