package com.xiaomi.passport.utils;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.xiaomi.account.JobIdTable;

/**
 * Runs {@link GetCloudCountryCodeTask} as a job once a network is there, so that a locale change
 * gets the phone country codes of the new locale. The task itself skips a query when the codes of
 * that locale are held and were asked for lately; a failed query is retried with the scheduler's
 * backoff.
 */
public class GetCloudCountryCodeJobService extends JobService {

    private GetCloudCountryCodeTask mTask;

    /** Schedules the one-off job unless it waits already. */
    public static void scheduleImmediateJobIfNecessary(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler.getPendingJob(JobIdTable.GET_CLOUD_COUNTRY_CODE_IMMEDIATE_JOB_ID) != null) {
            return;
        }
        jobScheduler.schedule(new JobInfo.Builder(JobIdTable.GET_CLOUD_COUNTRY_CODE_IMMEDIATE_JOB_ID,
                new ComponentName(context, GetCloudCountryCodeJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        mTask = new GetCloudCountryCodeTask(this) {
            @Override
            protected void onPostExecute(Boolean success) {
                jobFinished(params, !success);
            }
        };
        mTask.runOnSingleExecutor();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (mTask != null) {
            mTask.cancel(true);
        }
        return true;
    }
}
