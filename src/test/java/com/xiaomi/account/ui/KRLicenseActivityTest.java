package com.xiaomi.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.xiaomi.account.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

import account.cloud.KrAgreementGate;
import common.PrefsStore;

/** The Korean licence page: agree stays off until both documents are ticked, then records the consent. */
@RunWith(RobolectricTestRunner.class)
public class KRLicenseActivityTest {

    @Test
    public void agreeWorksOnlyOnceBothDocumentsAreTicked() {
        ShadowSystemProperties.override("ro.miui.region", "KR");
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        KrAgreementGate.setPermissionAgreed(login);
        KrAgreementGate.startAgreementFlow(login, 1, 2);
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(KRLicenseActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<KRLicenseActivity> controller = Robolectric.buildActivity(KRLicenseActivity.class, started);
        shadowOf(controller.get()).setCallingPackage(RuntimeEnvironment.getApplication().getPackageName());
        KRLicenseActivity activity = controller.setup().get();
        assertFalse("nothing ticked yet", activity.findViewById(IdRes.agree_button).isEnabled());

        tick(activity, IdRes.license_privacy_policy);
        assertFalse("one document ticked", activity.findViewById(IdRes.agree_button).isEnabled());
        tick(activity, IdRes.license_user_agreement);
        assertTrue(activity.findViewById(IdRes.agree_button).isEnabled());

        activity.findViewById(IdRes.agree_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(PrefsStore.getBoolean(activity, "KRLicenseAgreed", false));
    }

    /** A tap on the row outside its title ticks the row's box. */
    private static void tick(Activity activity, int rowId) {
        ((ViewGroup) activity.findViewById(rowId)).getChildAt(0).performClick();
    }
}
