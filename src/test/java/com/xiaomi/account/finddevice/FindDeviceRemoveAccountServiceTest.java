package com.xiaomi.account.finddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.IFindDeviceRemoveAccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import account.cloud.AppContextHolder;

/** Find Device removes the signed-in account through the bound service; other callers are refused. */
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
    public void removesTheAccountForAnAllowedCaller() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager am = AccountManager.get(context);
        am.addAccountExplicitly(new Account("1001", "com.xiaomi"), null, null);
        ShadowBinder.setCallingUid(context.getApplicationInfo().uid);

        assertTrue(bind().removeAccount());
        assertEquals(0, am.getAccountsByType("com.xiaomi").length);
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
