package com.xiaomi.account.config.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A changed notification config schedules the periodic login reminder while no account is signed
 * in, and the next change cancels it once an account exists.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPushJobServiceTest {
    private static final int JOB_ID = 80;

    @Test
    public void aConfigChangeSchedulesTheReminderUntilAnAccountIsSignedIn() {
        Context context = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        sendConfigChanged(context);
        JobInfo job = scheduler.getPendingJob(JOB_ID);
        assertNotNull(job);
        assertEquals(LoginPushJobService.class.getName(), job.getService().getClassName());
        assertEquals(5 * 60 * 60 * 1000L, job.getIntervalMillis());

        shadowOf(AccountManager.get(context)).addAccount(new Account("1000001", "com.xiaomi"));
        sendConfigChanged(context);
        assertNull(scheduler.getPendingJob(JOB_ID));
    }

    private static void sendConfigChanged(Context context) {
        context.sendBroadcast(new Intent("com.xiaomi.account.account_config_info_changed").setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
