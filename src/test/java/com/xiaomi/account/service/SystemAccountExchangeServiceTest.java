package com.xiaomi.account.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.xiaomi.account.passportsdk.account_lib.IAccountExchangeService;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C5: the exchange service, bound by its action, gives no account to another app even when one is signed in. */
@RunWith(RobolectricTestRunner.class)
public class SystemAccountExchangeServiceTest {

    @Test
    public void signedInAccountIsNotHandedToOtherApps() throws Exception {
        AccountManagerHelper.getInstance(RuntimeEnvironment.getApplication())
                .saveAccountInfo(new AccountInfo.Builder().userId("10001").passToken("pass-token").build());
        IAccountExchangeService service = IAccountExchangeService.Stub.asInterface(
                Robolectric.buildService(SystemAccountExchangeService.class).create().get()
                        .onBind(new Intent("com.xiaomi.account.action.BIND_ACCOUNT_EXCHANGE_SERVICE")));

        assertNotNull(service);
        assertNull(service.getNullableAccount("com.example.other"));
    }
}
