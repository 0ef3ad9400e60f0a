package com.xiaomi.account.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.account.HostJobs;
import com.xiaomi.account.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import account.cloud.UserAgreementRequester;
import accountserver.AccountServer;
import privacy.PolicyInfo;
import privacy.PrivacyPolicyHelper;

/** The weekly privacy-policy job that the app schedules at its start saves the policy the server publishes. */
@RunWith(RobolectricTestRunner.class)
public class FetchPrivacyPolicyJobServiceTest {
    private static final int JOB_ID = 77;
    private AccountServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        context = RuntimeEnvironment.getApplication();
        new Handler(Looper.getMainLooper()).post(() -> { }); // the app's idle init runs once the main thread idles
        shadowOf(Looper.getMainLooper()).idle();
        UserAgreementRequester.saveUserAgreement(context, true);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theScheduledJobSavesThePublishedPolicyAndRetriesWhileThereIsNone() {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        waitFor(() -> scheduler.getPendingJob(JOB_ID) != null);
        JobInfo job = scheduler.getPendingJob(JOB_ID);
        assertEquals(FetchPrivacyPolicyJobService.class.getName(), job.getService().getClassName());

        ShadowJobService nothingYet = runJob();
        assertTrue(nothingYet.getIsRescheduleNeeded());
        assertNull(PrivacyPolicyHelper.getPolicyInfo(context));

        server.publishPrivacyPolicy(PrivacyPolicyHelper.accountType, "2.1", Collections.singletonMap("en_US", "Privacy policy 2.1"));
        ShadowJobService published = runJob();
        assertFalse(published.getIsRescheduleNeeded());
        PolicyInfo saved = PrivacyPolicyHelper.getPolicyInfo(context);
        assertNotNull(saved);
        assertEquals("2.1", saved.version);
        assertEquals("Privacy policy 2.1", saved.translation.get("en_US"));
    }

    /** Runs the job as the system's job scheduler does, and waits until it says it is finished. */
    private ShadowJobService runJob() {
        FetchPrivacyPolicyJobService service = Robolectric.buildService(FetchPrivacyPolicyJobService.class).create().get();
        JobParameters params = HostJobs.paramsFor(JOB_ID);
        assertTrue(service.onStartJob(params));
        ShadowJobService shadow = shadowOf(service);
        waitFor(shadow::getIsJobFinished);
        assertTrue(shadow.getIsJobFinished());
        return shadow;
    }

    private static void waitFor(BooleanSupplier done) {
        TestAccounts.waitFor(done, 150);
    }
}
