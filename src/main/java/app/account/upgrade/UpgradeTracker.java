/*
 * Singleton that sends upgrade and home-screen analytics events through StatTracker. The update
 * expose event uses a static flag so it is reported only once per process, and only after update
 * info exists. trackHomeView and trackEntryClick share one params map. trackEntryClick sends
 * whatever trackHomeView last put there, so it sends an empty map if trackHomeView has not run.
 */
package app.account.upgrade;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import com.xiaomi.account.upgrade.ApkUpdateInfo;
import com.xiaomi.account.upgrade.ApkUpdateManager;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import account.verify.SecurityGuideHelper;

import state.ObservableValue;

import metrics.stats.StatTracker;

public final class UpgradeTracker {
    public static final UpgradeTracker INSTANCE = new UpgradeTracker();
    private static final String clickEvent = "click";
    private static final Map params = new HashMap();
    private static final MutableLiveData exposed = new MutableLiveData(Boolean.FALSE);
    public static final int securityStatusCount = 8;

    private UpgradeTracker() {
    }

    public final void trackUpgradeExpose() {
        // A missing flag value is treated as not yet exposed.
        Boolean value = (Boolean) exposed.getValue();
        if (value == null) {
            value = false;
        }
        if (Intrinsics.areEqual(value, (Object) true)) {
            return;
        }
        ApkUpdateInfo updateInfo = ApkUpdateManager.getInstance().getUpdateInfo();
        // The flag is set only when update info is present, so a call made before any info exists
        // can still report later.
        if (updateInfo != null) {
            exposed.setValue(true);
            StatTracker.getInstance().trackEvent("expose", "593.12.0.1.20609", "content", "new", "version", updateInfo.versionName);
        }
    }

    public final void trackEntryClick() {
        StatTracker.getInstance().trackEventWithParams(clickEvent, "593.97.0.1.22942", params);
    }

    public final void trackHomeView() {
        // The shared map is cleared first so keys from earlier calls do not leak into this event.
        params.clear();
        params.put("state", "home");
        StatTracker.getInstance().trackEventWithParams(clickEvent, "593.1.0.1.17219", params);
    }

    public final void trackRefTip(Uri uri) {
        // A null uri is reported as "unknown" instead of a host.
        StatTracker.getInstance().trackEvent("view", "593.97.0.1.22939", "ref_tip", uri == null ? "unknown" : uri.getHost());
    }

    public final void trackSecurityStatus(ObservableValue securityRedPoint, ObservableValue securityStatus) {
        Intrinsics.checkNotNullParameter(securityRedPoint, "securityRedPoint");
        Intrinsics.checkNotNullParameter(securityStatus, "securityStatus");
        // Status 0 sends nothing. Otherwise the red-point flag goes out as 1 or 0 together with
        // the status name.
        if (((Number) securityStatus.getValue()).intValue() != 0) {
            StatTracker.getInstance().trackEvent("expose", "593.97.0.1.22949", "status", ((Boolean) securityRedPoint.getValue()).booleanValue() ? 1 : 0, "content", SecurityGuideHelper.getStatusName(((Number) securityStatus.getValue()).intValue()));
        }
    }
}
