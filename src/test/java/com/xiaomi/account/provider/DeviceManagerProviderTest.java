package com.xiaomi.account.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.net.Uri;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.account.RobolectricXiaomiAccountApp;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import account.deviceid.ShortSha1Digest;

/** C16: other apps ask the provider for the device ids through ContentResolver.call, off the main thread. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerProviderTest {
    private static final Uri URI = Uri.parse("content://com.xiaomi.account.provider.DeviceManagerProvider");
    private ContentResolver resolver;

    @Before
    public void setUp() {
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(DeviceManagerProvider.class, URI.getAuthority());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void deviceIdIsGivenButDeletingIsOnlyForTheCloudServiceAndMainThreadIsRefused() throws Exception {
        AccountManagerHelper.getInstance(RuntimeEnvironment.getApplication())
                .saveAccountInfo(new AccountInfo.Builder().userId("10003").passToken("pass-token").build());
        Bundle deleteArgs = new Bundle();
        deleteArgs.putString("userId", "10003");
        deleteArgs.putStringArray("devIds", new String[] {"dev-1"});

        Bundle deviceId = callInBackground("getDeviceId", null);
        Bundle delete = callInBackground("deleteDevices", deleteArgs);
        Bundle onMainThread = resolver.call(URI, "getDeviceId", null, null);

        assertTrue(deviceId.getBoolean("result"));
        // the phone's Android id, the same at every start of the app (not a random one)
        assertEquals(ShortSha1Digest.shortSha1(RobolectricXiaomiAccountApp.ANDROID_ID), deviceId.getString("deviceId"));
        assertFalse(delete.getBoolean("result"));
        assertEquals("only allow cloud service call", delete.getString("message"));
        assertFalse(onMainThread.getBoolean("result"));
    }

    @Test
    public void fidAndUDevIdComeFromTheDeviceCredentialAndAnAppWithoutSignatureIsDenied() throws Exception {
        AccountManagerHelper.getInstance(RuntimeEnvironment.getApplication())
                .saveAccountInfo(new AccountInfo.Builder().userId("10003").passToken("pass-token").build());

        Bundle fid = callInBackground("getFid", null);
        Bundle uDevId = callInBackground("getUDevId", null);
        // the app's own package is signed, as on a device
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(20001, "com.example.other");
        ShadowBinder.setCallingUid(20001);
        Bundle denied = callInBackground("getFid", null);

        assertTrue(fid.getBoolean("result"));
        assertFalse(TextUtils.isEmpty(fid.getString("fid")));
        assertTrue(uDevId.getBoolean("result"));
        assertEquals(ShortSha1Digest.shortSha1(fid.getString("fid") + "_10003"), uDevId.getString("uDevId"));
        assertFalse(denied.getBoolean("result"));
        assertEquals("permission denied", denied.getString("message"));
    }

    private Bundle callInBackground(String method, Bundle extras) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(() -> resolver.call(URI, method, null, extras)).get(20, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }
}
