package common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessCheckerTest {

    private Activity startedBy(String caller, int flags) {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        if (flags >= 0) {
            PackageInfo info = new PackageInfo();
            info.packageName = caller;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = caller;
            info.applicationInfo.flags = flags;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        shadowOf(activity).setCallingPackage(caller);
        return activity;
    }

    @Test
    public void otherAppIsRefusedButSystemAppAndOwnAppPass() {
        assertFalse(new AccessChecker().check(startedBy("org.other.app", 0)));
        assertFalse(new AccessChecker().check(startedBy("org.not.installed", -1)));
        assertTrue(new AccessChecker().check(startedBy("org.system.app", ApplicationInfo.FLAG_SYSTEM)));
        Activity own = Robolectric.buildActivity(Activity.class).create().get();
        shadowOf(own).setCallingPackage(own.getPackageName());
        assertTrue(new AccessChecker().check(own));
    }
}
