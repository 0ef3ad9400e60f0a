package com.xiaomi.udevid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** C11: the udevid service, bound through its binder, gives the signed-in account's udevid on this device and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class UDevIdServiceTest {

    @Test
    public void anAllowedCallerGetsTheAccountsUDevIdAndAnAppWithoutSignatureIsDenied() throws Exception {
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        AccountManagerHelper accounts = AccountManagerHelper.getInstance(RuntimeEnvironment.getApplication());
        accounts.saveAccountInfo(new AccountInfo.Builder().userId("10004").passToken("pass-token").build());
        IUDevIdService service = IUDevIdService.Stub.asInterface(
                Robolectric.buildService(UDevIdService.class).create().get().onBind(new Intent()));

        Bundle allowed = onBinderThread(() -> service.getUDevIdFromSystemAccount(new Bundle()));
        // the app's own package is signed, as on a device
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(20001, "com.example.other");
        ShadowBinder.setCallingUid(20001);
        Bundle denied = onBinderThread(() -> service.getUDevIdFromSystemAccount(new Bundle()));

        assertFalse(TextUtils.isEmpty(allowed.getString("UDEVID")));
        assertEquals(allowed.getString("UDEVID"), accounts.getUserData(new Account("10004", "com.xiaomi"), "acc_udevid"));
        assertNull(denied.getString("UDEVID"));
        assertFalse(TextUtils.isEmpty(denied.getString("ERROR_MSG")));
    }

    @Test
    public void withoutASignedInAccountAnAllowedCallerGetsNoUDevId() throws Exception {
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        IUDevIdService service = IUDevIdService.Stub.asInterface(
                Robolectric.buildService(UDevIdService.class).create().get().onBind(new Intent()));

        Bundle result = onBinderThread(() -> service.getUDevIdFromSystemAccount(new Bundle()));

        assertNull(result.getString("UDEVID"));
        assertNull(result.getString("ERROR_MSG"));
    }

    /** Runs {@code call} off the main thread, as a binder call from another app runs. */
    private static <T> T onBinderThread(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(call).get(20, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }
}
