/*
 * Gates the KR-region consent screens on two flags kept in PrefsStore. startAgreementFlow shows
 * the permission screen until it has been agreed, and only after that the license screen; each is
 * started for a result under the caller's request code. Outside the KR region nothing is shown.
 * The setters only ever write true, so once a screen is agreed it is not shown again; the caller
 * has to call them when the started activity reports agreement.
 */
package account.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.account.ui.KRLicenseActivity;
import com.xiaomi.account.ui.KRPermissionActivity;

import common.PrefsStore;

public abstract class KrAgreementGate {
    private static boolean isLicenseAgreed(Context context) {
        return PrefsStore.getBoolean(context, "KRLicenseAgreed", false);
    }

    private static boolean isPermissionAgreed(Context context) {
        return PrefsStore.getBoolean(context, "KRPermissionAgreed", false);
    }

    private static boolean isKrRegion() {
        return BuildInfo.checkRegion("KR");
    }

    public static void setLicenseAgreed(Context context) {
        PrefsStore.putBoolean(context, "KRLicenseAgreed", true);
    }

    public static void setPermissionAgreed(Context context) {
        PrefsStore.putBoolean(context, "KRPermissionAgreed", true);
    }

    public static void startLicenseIfNeeded(Activity activity, int requestCode) {
        // Outside KR, or after agreement, nothing is started, so the caller gets no
        // onActivityResult for this request code.
        if (isKrRegion() && !isLicenseAgreed(activity)) {
            activity.startActivityForResult(new Intent(activity, (Class<?>) KRLicenseActivity.class), requestCode);
        }
    }

    public static void startPermissionActivity(Activity activity, int requestCode) {
        // Unlike the license step, this starts the screen without checking the region or the
        // stored flag.
        activity.startActivityForResult(new Intent(activity, (Class<?>) KRPermissionActivity.class), requestCode);
    }

    // Permission consent comes first, then the license
    public static void startAgreementFlow(Activity activity, int permissionRequestCode, int licenseRequestCode) {
        if (isKrRegion()) {
            if (isPermissionAgreed(activity)) {
                startLicenseIfNeeded(activity, licenseRequestCode);
            } else {
                startPermissionActivity(activity, permissionRequestCode);
            }
        }
    }
}
