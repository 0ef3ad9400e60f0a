/*
 * Keeps a periodic job that attempts a login push every five hours while the device lacks a Xiaomi
 * account. checkOrStartJobService is skipped on international builds, when cloud control is
 * disabled, and below API 31. It schedules the job when none is pending, and cancels a pending job
 * once an account of type com.xiaomi exists. Each run hands the work to LoginPushController and
 * then finishes.
 */
package com.xiaomi.account.config.notification;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import account.cloud.BuildInfo;
import cloud.CloudControlHelper;

import account.notification.LoginPushController;

public class LoginPushJobService extends android.app.job.JobService {

    private static final int JOB_ID = 80;

    private static final long LOCAL_PUSH_ATTEMPT_INTERVAL = 5 * AlarmManager.INTERVAL_HOUR;

    public static void checkOrStartJobService(final Context context) {
        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (BuildInfo.isInternationalBuild || CloudControlHelper.isCloudControlDisabled()) {
            return;
        }
        if (Build.VERSION.SDK_INT < 31) {
            return;
        }
        // A pending job with no account is left as it is; when no job is pending, one is scheduled
        // whatever the account state.
        if (isLoginPushServiceExists(jobScheduler)) {
            AccountManager accountManager = AccountManager.get(context);
            boolean hasAccount = accountManager.getAccountsByType("com.xiaomi").length != 0;
            if (hasAccount) {
                jobScheduler.cancel(JOB_ID);
            }
        } else {
            scheduleCloudControlServicePeriodical(context, jobScheduler);
        }
    }

    private static boolean isLoginPushServiceExists(JobScheduler jobScheduler) {
        return jobScheduler.getPendingJob(JOB_ID) != null;
    }

    public static void scheduleCloudControlServicePeriodical(Context context, JobScheduler jobScheduler) {
        ComponentName jobService = new ComponentName(context, LoginPushJobService.class);
        // Unlike the config fetch job, this one runs on any network.
        JobInfo job = new JobInfo.Builder(JOB_ID, jobService)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(LOCAL_PUSH_ATTEMPT_INTERVAL)
                .build();
        jobScheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The push attempt completes within this call, so returning false tells the scheduler
        // nothing is still running.
        LoginPushController.getInstance().pushIfEligible();
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Nothing runs after onStartJob returns, so there is nothing to stop or retry.
        return false;
    }
}
