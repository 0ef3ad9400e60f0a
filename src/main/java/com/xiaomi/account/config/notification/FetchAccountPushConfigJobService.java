/*
 * Schedules and runs a job that fetches the notification experiment config while the device has no
 * Xiaomi account. checkOrStartJobService does nothing on international builds, when cloud control
 * is disabled, or below API 31. Otherwise it reschedules the periodic job if none is pending, if
 * forced, or if the suggested interval in config setting 1 differs from the pending job's
 * interval. The period comes from a static field that both scheduling methods overwrite with that
 * suggested interval. onStartJob starts a fetch task and finishes the job when its result arrives;
 * onStopJob cancels the task.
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
import android.util.Log;

import java.util.List;

import accountconfig.FetchAccountConfigTask;

import org.json.JSONObject;

import account.cloud.BuildInfo;
import cloud.CloudControlHelper;

import account.notification.NotificationConfigHelper;
import account.notification.NotificationSetting;

public class FetchAccountPushConfigJobService extends android.app.job.JobService {

    private static final String TAG = "FetchAccountPushConfigTask";

    /**
     * Defaults to two days; when setting 1 exists, each scheduling call replaces it, and the new
     * value is kept for later schedules in the same process.
     */
    private static long PULL_REQUEST_INTERVAL = 2 * AlarmManager.INTERVAL_DAY;

    /**
     * The periodic and the one-shot job share this id, so scheduling either one replaces the
     * other.
     */
    private static final int JOB_ID = 64;

    /**
     * Holds the task started by the latest run, so that a later start or a stop can cancel it.
     */
    private FetchAccountConfigTask mFetchAccountConfigTask = null;

    public static void checkOrStartJobService(final Context context, boolean forceUpdate) {
        if (BuildInfo.isInternationalBuild || CloudControlHelper.isCloudControlDisabled()) {
            return;
        }
        if (Build.VERSION.SDK_INT < 31) {
            return;
        }
        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo info = jobScheduler.getPendingJob(JOB_ID);
        // Example: the pending job runs every 172800000 ms and setting 1 suggests 86400000 ms, so
        // the job is rebuilt with the one-day period.
        if (info == null || forceUpdate || hasRequestIntervalChanged(info.getIntervalMillis())) {
            scheduleCloudControlServicePeriodical(context, jobScheduler);
        }
    }

    private static boolean hasRequestIntervalChanged(long prevIntervalMillis) {
        NotificationSetting setting = NotificationConfigHelper.getNotificationConfig().getSetting(1);
        // A missing setting counts as unchanged, so the pending job is kept.
        return setting != null && setting.suggestIntervalMs != prevIntervalMillis;
    }

    public static void scheduleCloudControlServicePeriodical(Context context, JobScheduler jobScheduler) {
        // The old job is cancelled before the period is read and the new job is built.
        jobScheduler.cancel(JOB_ID);
        NotificationSetting setting = NotificationConfigHelper.getNotificationConfig().getSetting(1);
        if (setting != null) {
            PULL_REQUEST_INTERVAL = setting.suggestIntervalMs;
        }
        ComponentName jobService = new ComponentName(context, FetchAccountPushConfigJobService.class);
        // The job runs only on an unmetered network.
        JobInfo job = new JobInfo.Builder(JOB_ID, jobService)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                .setPeriodic(PULL_REQUEST_INTERVAL)
                .build();
        jobScheduler.schedule(job);
    }

    /**
     * Builds the same job with no period, so it runs once and replaces any pending periodic job.
     */
    public static void scheduleImmediateCloudControlService(Context context, JobScheduler jobScheduler) {
        Log.e(TAG, "starting service");
        NotificationSetting setting = NotificationConfigHelper.getNotificationConfig().getSetting(1);
        if (setting != null) {
            PULL_REQUEST_INTERVAL = setting.suggestIntervalMs;
        }
        ComponentName jobService = new ComponentName(context, FetchAccountPushConfigJobService.class);
        JobInfo job = new JobInfo.Builder(JOB_ID, jobService)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                .build();
        jobScheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        AccountManager accountManager = AccountManager.get(this);
        // When an account of this type exists, no fetch runs; returning false tells the scheduler
        // this run is already done.
        boolean hasAccount = accountManager.getAccountsByType("com.xiaomi").length != 0;
        if (hasAccount) {
            return false;
        }
        // Cancels the previous run's task before a new one takes the field.
        if (mFetchAccountConfigTask != null) {
            mFetchAccountConfigTask.cancelTask();
        }
        // Of the four callbacks, only onResult ends the job; cancellation and the other callbacks
        // leave it open.
        mFetchAccountConfigTask = NotificationConfigHelper.getNotificationExperiment(false, new FetchAccountConfigTask.Callback() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onRequesting(List keys) {

            }

            @Override
            public void onResult(JSONObject result) {
                jobFinished(params, false);
            }

            @Override
            public void onFinished(List keys) {

            }
        });
        // A null task means no request was started and no callback will ever come, so the job is
        // finished here; it still returns true because jobFinished has already been called.
        if (mFetchAccountConfigTask == null) {
            jobFinished(params, false);
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (mFetchAccountConfigTask != null) {
            mFetchAccountConfigTask.cancelTask();
            mFetchAccountConfigTask = null;
        }
        // False means this run is not retried; the periodic schedule is unaffected.
        return false;
    }
}
