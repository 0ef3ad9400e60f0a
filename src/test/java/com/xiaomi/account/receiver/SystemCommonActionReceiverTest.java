package com.xiaomi.account.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.xiaomi.account.HostJobs;
import com.xiaomi.account.JobIdTable;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.config.AccountConfigManager;
import com.xiaomi.account.config.notification.NotificationStatusConfigInfoItem;
import com.xiaomi.passport.utils.GetCloudCountryCodeJobService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

import java.io.File;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import account.cloud.UserAgreementRequester;
import accountserver.AccountServer;

/**
 * A locale change on a set-up phone fetches the server settings of the new locale and applies them,
 * and schedules the job that fetches its phone country codes; before set-up and consent nothing is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemCommonActionReceiverTest {
    private static final String FRENCH_TEXT = "Connectez-vous";
    private AccountServer server;
    private Context context;
    private Locale before;

    @Before
    public void setUp() throws Exception {
        before = Locale.getDefault();
        server = AccountServer.start();
        context = RuntimeEnvironment.getApplication();
        new Handler(Looper.getMainLooper()).post(() -> { }); // the app's idle init runs once the main thread idles
        shadowOf(Looper.getMainLooper()).idle();
        UserAgreementRequester.saveUserAgreement(context, true);
        JSONObject texts = new JSONObject().put("fr_FR", FRENCH_TEXT);
        server.putConfig("accountNotification", "fr_FR", new JSONArray().put(new JSONObject().put("id", 1)
                .put("push_enable", true).put("push_text", texts).put("push_title", texts).put("button_text", texts)
                .put("settings_desc_login", texts).put("settings_desc_not_login", texts)));
    }

    @After
    public void tearDown() {
        Locale.setDefault(before);
        server.stop();
    }

    @Test
    public void aLocaleChangeAppliesTheServerSettingsOfTheNewLocaleOnceThePhoneIsSetUp() {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Settings.Global.putInt(context.getContentResolver(), "device_provisioned", 0);
        Settings.Global.putInt(context.getContentResolver(), "clause_agreed", 0);
        Locale.setDefault(Locale.FRANCE);
        localeChanged();
        waitFor(() -> scheduler.getPendingJob(JobIdTable.GET_CLOUD_COUNTRY_CODE_IMMEDIATE_JOB_ID) != null, 25);
        assertNull("not set up: nothing asked", scheduler.getPendingJob(JobIdTable.GET_CLOUD_COUNTRY_CODE_IMMEDIATE_JOB_ID));
        assertFalse(FRENCH_TEXT.equals(pushText()));

        Settings.Global.putInt(context.getContentResolver(), "device_provisioned", 1);
        localeChanged();
        waitFor(() -> FRENCH_TEXT.equals(pushText()), 150);
        assertEquals(FRENCH_TEXT, pushText());

        JobInfo job = scheduler.getPendingJob(JobIdTable.GET_CLOUD_COUNTRY_CODE_IMMEDIATE_JOB_ID);
        assertEquals(GetCloudCountryCodeJobService.class.getName(), job.getService().getClassName());
        GetCloudCountryCodeJobService service = Robolectric.buildService(GetCloudCountryCodeJobService.class).create().get();
        assertTrue(service.onStartJob(HostJobs.paramsFor(job.getId())));
        ShadowJobService shadow = shadowOf(service);
        waitFor(shadow::getIsJobFinished, 150);
        assertFalse(shadow.getIsRescheduleNeeded());
        assertTrue(new File(context.getFilesDir(), "country_code_FR").exists());
    }

    private String pushText() {
        NotificationStatusConfigInfoItem item = AccountConfigManager.getInstance().getAccountConfigInfo()
                .notificationConfigInfo.getConfigItemInfoByType(1);
        return item == null ? null : item.localedPushText.get("fr_FR");
    }

    private void localeChanged() {
        context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done, int rounds) {
        TestAccounts.waitFor(done, rounds);
    }
}
