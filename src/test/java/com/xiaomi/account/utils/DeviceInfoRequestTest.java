package com.xiaomi.account.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.data.LockedDeviceInfo;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.exception.InvalidVerifyCodeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import accountserver.AccountServer;

/** The login guard: turning it on takes the code sent to the account's phone, and trusts this device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoRequestTest {
    private static final String PHONE = "+8613800000091";
    private AccountServer server;

    @Before
    public void signIn() throws Exception {
        server = TestAccounts.startServer();
        Context context = RuntimeEnvironment.getApplication();
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        String userId = TestAccounts.register(server, PHONE, TestAccounts.PASSWORD);
        // Signed in; the device service's token, which the guard's calls carry, comes through AccountManager.
        TestAccounts.signIn(userId, "s3cret-Pass", null);
        DeviceInfoRequest.setInstanceForRequest(null);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theGuardTakesThePhoneCodeOnceAndThenTrustsThisDevice() throws Exception {
        DeviceInfoRequest request = DeviceInfoRequest.getInstance();
        assertFalse(request.queryIsDeviceLocked());
        try {
            request.setDeviceLockSwitchFlag(true, null, true);
            fail("an untrusted device must verify with the phone code");
        } catch (InvalidVerifyCodeException expected) {
            // the protection page opens the phone verification on this
        }

        request.sendDeviceLockTicket(PHONE);
        request.setDeviceLockSwitchFlag(true, server.lastSmsCode(PHONE), true);
        assertTrue(request.queryIsDeviceLocked());
        Map<LockedDeviceInfo.LockedDeviceType, ArrayList<LockedDeviceInfo>> locked = request.getLockDevices();
        assertEquals(1, locked.get(LockedDeviceInfo.LockedDeviceType.DEVICE).size());
        assertTrue(locked.get(LockedDeviceInfo.LockedDeviceType.DEVICE).get(0).isCurrentDevice());

        // A trusted device needs no code; once removed, it does again.
        request.setDeviceLockSwitchFlag(false, null, true);
        assertFalse(request.queryIsDeviceLocked());
        request.removeFromTrustedDevice(locked.get(LockedDeviceInfo.LockedDeviceType.DEVICE).get(0).deviceId());
        try {
            request.setDeviceLockSwitchFlag(true, null, true);
            fail("a device no longer trusted must verify again");
        } catch (InvalidVerifyCodeException expected) {
            // as above
        }
    }
}
