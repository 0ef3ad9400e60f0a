/*
 * Keeps a weekly job registered with JobScheduler; each run fetches the privacy policy for this
 * device's ID and saves it. schedulePeriodicJobIfNotExist registers the job only when none with
 * its ID is pending. onStartJob then hands a FetchPrivacyPolicyTask to the same single-thread
 * executor, so the task's fetches and schedule registration run one at a time. The task's result,
 * passed to jobFinished, decides whether the scheduler retries with backoff.
 */
package com.xiaomi.account.privacy;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.accountsdk.request.InvalidResponseException;
import common.Logger;
import privacy.PolicyInfo;
import privacy.PrivacyPolicyHelper;
import account2.SystemAccountDeviceIdManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FetchPrivacyPolicyJobService extends JobService {

    public static final String TAG = "FetchPrivacyPolicyJobService";

    /**
     * Shared by schedule registration and every fetch task, so they run one at a time on one
     * background thread.
     */
    private static final Executor SINGLE_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final int JOB_ID_PERIODIC_FETCH_PRIVACY_POLICY = 77;
    /**
     * 7 * 24 * 3600 = 604800 seconds, times 1000L gives 604,800,000 ms, one week; the L makes the
     * last multiply a long.
     */
    private static final long FETCH_PRIVACY_POLICY_INTERVAL_TIME = 7 * 24 * 3600 * 1000L;

    private FetchPrivacyPolicyTask mFetchPrivacyPolicyTask;

    public static void schedulePeriodicJobIfNotExist(Context context) {
        SINGLE_EXECUTOR.execute(() -> {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
            // Returning early keeps the existing job and its period rather than replacing it with
            // a newly scheduled one.
            if (jobScheduler.getPendingJob(JOB_ID_PERIODIC_FETCH_PRIVACY_POLICY) != null) {
                return;
            }
            // Runs only with some network, retries a failed run after 30 s with exponential
            // growth, repeats weekly and is persisted across reboots.
            final JobInfo jobInfo = new JobInfo.Builder(JOB_ID_PERIODIC_FETCH_PRIVACY_POLICY,
                    new ComponentName(context, FetchPrivacyPolicyJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setBackoffCriteria(30 * 1000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                    .setPeriodic(FETCH_PRIVACY_POLICY_INTERVAL_TIME)
                    .setPersisted(true)
                    .build();
            jobScheduler.schedule(jobInfo);
        });
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        mFetchPrivacyPolicyTask = new FetchPrivacyPolicyTask(this, params);
        mFetchPrivacyPolicyTask.executeOnExecutor(SINGLE_EXECUTOR);
        // True tells the scheduler that work continues on another thread; the job stays active
        // until finishJob calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (mFetchPrivacyPolicyTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so jobFinished is not called for this
            // run.
            mFetchPrivacyPolicyTask.cancel(true);
        }
        // ask the scheduler to reschedule the interrupted job
        return true;
    }

    public class FetchPrivacyPolicyTask extends AsyncTask<Void, Void, Boolean> {

        private final Context context;
        private final JobParameters jobParameters;

        private FetchPrivacyPolicyTask(Context context, JobParameters jobParameters) {
            this.context = context;
            this.jobParameters = jobParameters;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return fetchPrivacyPolicy();
        }

        @Override
        protected void onPostExecute(Boolean reschedule) {
            finishJob(reschedule);
        }

        // returns whether the job should be rescheduled
        protected Boolean fetchPrivacyPolicy(Void... params) {
            // Only a non-null policy or a TooFrequentException return false; a null policy,
            // PrivacyException or InvalidResponseException fall through to return true, so the
            // scheduler retries with backoff.
            try {
                PolicyInfo policyInfo = PrivacyApi.fetchPolicy(context,
                        SystemAccountDeviceIdManager.getInstance().getDeviceId().id);
                if (policyInfo != null) {
                    PrivacyPolicyHelper.savePolicyInfo(context, policyInfo);
                    return false;
                }
            } catch (PrivacyApi.PrivacyException e) {
                Logger.logException(TAG, e);
            } catch (PrivacyApi.TooFrequentException e) {
                Logger.logWithCause(TAG, "too frequently", e);
                // No backoff retry here; the next fetch comes with the weekly period.
                return false;
            } catch (InvalidResponseException e) {
                Logger.logWithCause(TAG, "bad server response", e);
            }

            return true;
        }

        protected void finishJob(Boolean reschedule) {
            FetchPrivacyPolicyJobService.this.jobFinished(jobParameters, reschedule);
        }
    }
}
