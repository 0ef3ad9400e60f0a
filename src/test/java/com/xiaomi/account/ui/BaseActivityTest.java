package com.xiaomi.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import account.cloud.AppContextHolder;

/** The account screens hand their source on to the screens they start, and close when a child skips the setup guide's sign-in. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Before
    public void setUp() {
        // As the application does at its start.
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startedScreensCarryTheSourceAndASkippedChildClosesTheScreenWithOk() {
        Intent intent = new Intent().putExtra("activity_source", "settings");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.startActivity(new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN"));
        Intent started = shadow.getNextStartedActivity();
        assertEquals("settings", started.getStringExtra("activity_source"));
        assertTrue(started.hasExtra("androidPackageName"));

        Intent child = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
        activity.startActivityForResult(child, 1);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());

        activity.startActivityForResult(child, 1);
        shadow.receiveResult(shadow.getNextStartedActivity(), BaseActivity.ACTIVITY_RESULT_CODE_SKIP_PROVISION, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }
}
