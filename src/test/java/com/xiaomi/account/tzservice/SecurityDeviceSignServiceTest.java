package com.xiaomi.account.tzservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.xiaomi.account.TestAccounts;
import com.xiaomi.passport.ISecurityDeviceSignResponse;
import com.xiaomi.passport.ISecurityDeviceSignService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import accountserver.AccountServer;
import utils.DeviceIdUtils;

/**
 * C6: another app binds the signing service and gets its data signed under a session token that the
 * server issued for this device's fid; an app naming a package that is not its own is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityDeviceSignServiceTest {
    /** The self-signed certificate (DER) that the calling app is signed with. */
    private static final String CERTIFICATE = "MIIBiTCCAS+gAwIBAgIUEEEVSNjgVTwYlNOz1hQ9/j0c7NswCgYIKoZIzj0EAwIwGTEXMBUGA1UEAwwOZXhhbXBsZSB3YWxsZXQwIBcNMjYxMjE2MDA1ODM2WhgPMjEyNjExMjIwMDU4MzZaMBkxFzAVBgNVBAMMDmV4YW1wbGUgd2FsbGV0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEnoYJ92ATTSpcketq6l+Yjm80NxE6BkX51Qcdn3o3tj9PHvNh9Y+otyAiZKDonAUHEWYj0R/ho5L+b9qi8lCG4qNTMFEwHQYDVR0OBBYEFPxqTuhA7DDqWDtwkGPROQ51mDZdMB8GA1UdIwQYMBaAFPxqTuhA7DDqWDtwkGPROQ51mDZdMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIhAON/1PjzD8vbeKrfEktFeuPmZBPmRj2fVmWVb8bmMznhAiBin7nsNcUdVIXm8F/GTYoIIT2rBwyqso7lkrGeMotTzw==";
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
    public void anAppGetsItsDataSignedUnderATokenForTheDevicesFidButNotInAnotherAppsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.example.wallet";
        wallet.applicationInfo = new ApplicationInfo();
        wallet.applicationInfo.packageName = wallet.packageName;
        wallet.signatures = new Signature[] {new Signature(Base64.decode(CERTIFICATE, Base64.DEFAULT))};
        shadowOf(app.getPackageManager()).installPackage(wallet);
        shadowOf(app.getPackageManager()).setPackagesForUid(20002, "com.example.wallet");
        shadowOf(app.getPackageManager()).setPackagesForUid(20003, "com.example.other");
        ISecurityDeviceSignService service = ISecurityDeviceSignService.Stub.asInterface(
                Robolectric.buildService(SecurityDeviceSignService.class).create().get().onBind(new Intent()));

        ShadowBinder.setCallingUid(20002);
        Bundle signed = onBinderThread(() -> sign(service, "com.example.wallet"));
        ShadowBinder.setCallingUid(20003);
        Bundle refused = onBinderThread(() -> sign(service, "com.example.wallet"));

        assertTrue(signed.getBoolean("booleanResult"));
        JSONObject data = new JSONObject(new String(Base64.decode(signed.getString("userData"), Base64.URL_SAFE),
                StandardCharsets.UTF_8));
        assertEquals("com.example.wallet", data.getString("packageName"));
        assertFalse(data.getString("signature").isEmpty());
        assertEquals(onBinderThread(() -> DeviceIdUtils.getInstance().getFid()), server.signingFidOf(data.getString("tzToken")));
        assertFalse(refused.getBoolean("booleanResult"));
        assertEquals(1, refused.getInt("errorCode"));
        assertEquals("not the binder caller app", refused.getString("errorMessage"));
    }

    private static Bundle sign(ISecurityDeviceSignService service, String packageName) throws Exception {
        Bundle[] result = new Bundle[1];
        service.sign(new ISecurityDeviceSignResponse.Stub() {
            @Override
            public void onResult(Bundle bundle) {
                result[0] = bundle;
            }
        }, packageName, "content", null);
        return result[0];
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
