package com.xiaomi.passport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.system.Os;
import android.system.StructStatVfs;

import com.xiaomi.account.StringIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

import account.cloud.AppContextHolder;
import j8.PassportParams;
import privacy.PrivacyPolicyHelper;

/** A licence page on an allowed https domain opens in the passport web page; any other scheme is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LicenseActivityTest.StatvfsOs.class)
public class LicenseActivityTest {
    /** The host's free space for the app's disk check, which Robolectric's Os does not answer. */
    @Implements(Os.class)
    public static class StatvfsOs {
        @Implementation
        protected static StructStatVfs statvfs(String path) {
            File file = new File(path);
            long block = 4096;
            return new StructStatVfs(block, block, file.getTotalSpace() / block, file.getFreeSpace() / block,
                    file.getUsableSpace() / block, 0, 0, 0, 0, 0, 255);
        }
    }

    @Before
    public void setUp() {
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
    }

    /** Opened by this app itself, as its settings and sign-in screens open it. */
    private static LicenseActivity start(String url) {
        return start(LicenseActivity.newCustomLicenseInstance(RuntimeEnvironment.getApplication(), url));
    }

    private static LicenseActivity start(Intent intent) {
        ActivityController<LicenseActivity> controller = Robolectric.buildActivity(LicenseActivity.class, intent);
        shadowOf(controller.get()).setCallingPackage(RuntimeEnvironment.getApplication().getPackageName());
        return controller.setup().get();
    }

    /** The links of the system-account dialog: the deep link resolves to this page, which opens its address. */
    @Test
    public void deepLinksOpenTheAgreementAndPrivacyPagesAndAnUnknownPathNothing() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LicenseActivity.getDeepLinkMiUserAgreement()))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(LicenseActivity.class.getName(), resolved.activityInfo.name);

        LicenseActivity agreement = start(link);
        PassportParams params = PassportParams.fromIntent(shadowOf(agreement).getNextStartedActivity()).build();
        assertTrue(params.url, params.url.startsWith("https://account.vendor.example/about/protocol/agreement?"));

        LicenseActivity privacy = start(new Intent(Intent.ACTION_VIEW, Uri.parse(LicenseActivity.getDeepLinkMiPrivacyPolicy())));
        String url = shadowOf(privacy).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith(PrivacyPolicyHelper.getPrivacyUrl() + "&"));
        assertEquals(url, 1, url.split("\\?", -1).length - 1);

        LicenseActivity unknown = start(new Intent(Intent.ACTION_VIEW, Uri.parse("xmaccount://license.account.vendor.example/other")));
        assertNull(shadowOf(unknown).getNextStartedActivity());
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void customLicenseOpensInTheWebPageAndHttpIsRefused() {
        String url = "https://account.vendor.example/about/protocol/custom";
        LicenseActivity activity = start(url);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.xiaomi.account.ui.PassportJsbWebViewActivity", started.getComponent().getClassName());
        PassportParams params = PassportParams.fromIntent(started).build();
        assertEquals(url, params.url);
        assertEquals(activity.getString(StringIds.user_agreement), params.requestOptions.title);
        assertTrue(activity.isFinishing());

        LicenseActivity refused = start("http://account.vendor.example/x");
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertTrue(refused.isFinishing());
    }
}
