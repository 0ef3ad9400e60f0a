package com.xiaomi.account.guestaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.guestaccount.IGuestAccountService;
import com.xiaomi.accountsdk.guestaccount.data.GuestAccount;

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

import account.cloud.UserAgreementRequester;
import accountserver.AccountServer;
import app.guestaccount.GuestAccountResult;
import app.guestaccount.LoginParams;
import utils.DeviceIdUtils;

/** C7: another app binds the guest account service and gets this device's guest account with a service token. */
@RunWith(RobolectricTestRunner.class)
public class GuestAccountServiceTest {
    /** A self-signed certificate (valid 2000 to 2199) that another app is signed with. */
    public static final String OTHER_APP_CERTIFICATE = "MIIBQzCB66ADAgECAghReYcRf6W3rDAKBggqhkjOPQQDAjAWMRQwEgYDVQQDEwtF"
            + "eGFtcGxlIEFwcDAgFw0wMDAxMDEwMDAwMDBaGA8yMTk5MTExMzAwMDAwMFowFjEU"
            + "MBIGA1UEAxMLRXhhbXBsZSBBcHAwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQ5"
            + "nfyc023Qw7uNJMQ/1q7H5l0v9s08pKtDerSa1XAwRfNyhKNgGhNWyMPOFGraAiOD"
            + "ilnaTOaJidUeeBqyJvrLoyEwHzAdBgNVHQ4EFgQUKX/8o0uFJGhKbn5iMaZvdxK8"
            + "x48wCgYIKoZIzj0EAwIDRwAwRAIgBGAlyMD4/hV7mmbxyV8CT7+5gxDnenUN14q5"
            + "eliNp88CIAjXp4TzJ6/MX39Oijm12QOiCySMjBfocnE2/2b7BKYD";

    private static void install(PackageManager pm, String packageName, int uid, byte[] signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.signatures = new Signature[] {new Signature(signature)};
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setPackagesForUid(uid, packageName);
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

    @Test
    public void anAppSignedLikeThisOneGetsTheDevicesGuestAccountAndAnotherIsRefused() throws Exception {
        AccountServer server = AccountServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            UserAgreementRequester.saveUserAgreement(app, true);
            AccountSdkConfig.setApplication(app);
            PackageManager pm = app.getPackageManager();
            // this app and the game are signed with one key, as a maker's apps are; the other app is not
            shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] {new Signature(new byte[] {1, 2, 3})};
            install(pm, "com.example.game", 20001, new byte[] {1, 2, 3});
            install(pm, "com.example.other", 20002, android.util.Base64.decode(OTHER_APP_CERTIFICATE, 0));
            Intent intent = new Intent().setClassName(app, GuestAccountService.class.getName());
            assertNotNull("the manifest names the service", pm.resolveService(intent, 0));
            IGuestAccountService service = IGuestAccountService.Stub.asInterface(
                    Robolectric.buildService(GuestAccountService.class, intent).create().get().onBind(intent));
            Bundle params = new LoginParams().setSid("ga:game").setSdkVersion("0.0.4").toBundle();

            ShadowBinder.setCallingUid(20001);
            // a binder call from another app runs off the main thread, where the device's key can sign
            GuestAccount guest = onBinderThread(() -> new GuestAccountResult(service.getGuestAccount(params, null)).getAccount());
            GuestAccount again = new GuestAccountResult(service.getGuestAccount(params, null)).getAccount();
            GuestAccount renewed = new GuestAccountResult(service.renewServiceToken(params, null)).getAccount();
            GuestAccount stored = new GuestAccountResult(service.getStoredUserId(new Bundle())).getAccount();

            assertFalse(TextUtils.isEmpty(guest.userId));
            assertFalse(TextUtils.isEmpty(guest.serviceToken));
            assertNull("the pass token stays in this app", guest.passToken);
            assertEquals(guest.serviceToken, again.serviceToken);
            assertEquals(guest.userId, renewed.userId);
            assertNotEquals(guest.serviceToken, renewed.serviceToken);
            assertEquals(guest.userId, stored.userId);
            assertEquals("made for the device's key by its fid nonce",
                    onBinderThread(() -> DeviceIdUtils.getInstance().getFid()), server.guestFidOf(guest.userId));

            ShadowBinder.setCallingUid(20002);
            Bundle refused;
            try {
                refused = service.getGuestAccount(params, null);
            } catch (SecurityException e) {
                refused = null;
            }
            // refused as the code says: a SecurityException, or an error result while the white list can't be had
            assertNull(refused == null ? null : new GuestAccountResult(refused).getAccount());
        } finally {
            server.stop();
        }
    }
}
