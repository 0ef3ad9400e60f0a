package com.xiaomi.account.finddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.account.receiver.FindDeviceStatusUpdateReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import cloud.galrinex.FindDeviceDepend;
import model.FindDeviceStatus;

/** The find-device link: a sign-in with Find Device on lifts the device's lock; status broadcasts reach the screens. */
@RunWith(RobolectricTestRunner.class)
public class FindDeviceLinkTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The phone's Find Device is on and has locked the device (as the system service keeps it).
        context.getSharedPreferences("find_device_status", Context.MODE_PRIVATE).edit()
                .putBoolean("open", true).putBoolean("locked", true).commit();
    }

    private LoginSuccessTaskService startedService(Intent intent) {
        LoginSuccessTaskService service = Robolectric.buildService(LoginSuccessTaskService.class, intent).create().get();
        service.onHandleIntent(intent);
        return service;
    }

    @Test
    public void signInWithFindDeviceOnUnlocksTheDevice() {
        Intent intent = new Intent(context, LoginSuccessTaskService.class)
                .putExtra(LoginSuccessTaskService.KEY_IS_FIND_DEVICE_STATUS_OPEN, true);
        startedService(intent);

        FindDeviceStatus status = FindDeviceDepend.queryFindDeviceStatus(context);
        assertEquals(FindDeviceStatus.State.SUCCESS, status.state);
        assertTrue(status.isOpen);
        assertFalse(status.isLocked);
    }

    @Test
    public void signInWithFindDeviceOffLeavesTheLockAndAMissingStatusIsRefused() {
        startedService(new Intent(context, LoginSuccessTaskService.class)
                .putExtra(LoginSuccessTaskService.KEY_IS_FIND_DEVICE_STATUS_OPEN, false));
        assertTrue(FindDeviceDepend.queryFindDeviceStatus(context).isLocked);

        try {
            startedService(new Intent(context, LoginSuccessTaskService.class));
            throw new AssertionError("an intent without the status must be refused");
        } catch (IllegalArgumentException expected) {
            assertTrue(FindDeviceDepend.queryFindDeviceStatus(context).isLocked);
        }
    }

    @Test
    public void statusBroadcastReachesEachRegisteredScreenOnce() {
        AtomicInteger updates = new AtomicInteger();
        FindDeviceStatusUpdateReceiver.Callback callback = updates::incrementAndGet;
        FindDeviceStatusUpdateReceiver.addCallback(callback);
        FindDeviceStatusUpdateReceiver.addCallback(callback);
        try {
            context.sendBroadcast(new Intent(FindDeviceStatusUpdateReceiver.ACTION_UPDATE_FIND_DEVICE_STATUS)
                    .setPackage(context.getPackageName()));
            context.sendBroadcast(new Intent("other.action").setPackage(context.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, updates.get());
        } finally {
            FindDeviceStatusUpdateReceiver.removeCallback(callback);
        }
    }
}
