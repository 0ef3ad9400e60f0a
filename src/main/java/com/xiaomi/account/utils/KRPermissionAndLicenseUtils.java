/*
 * Decides which Korea-region consent screen to show. It stores the permission and license
 * agreements as boolean preferences. Outside the "KR" region,
 * checkStartPermissionOrLicensePageForResult does nothing. Inside it, the permission page is shown
 * until permission is agreed, and after that the license page is shown until the license is
 * agreed. Callers record agreement with the two setters, usually after the pages return results.
 */
package com.xiaomi.account.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.account.ui.KRLicenseActivity;
import com.xiaomi.account.ui.KRPermissionActivity;
import common.PrefsStore;

public class KRPermissionAndLicenseUtils {
    /**
     * Both flags default to false when unset; no method here clears them.
     */
    private static final String PREF_KEY_KR_PERMISSION_AGREED = "KRPermissionAgreed";
    private static final String PREF_KEY_KR_LICENSE_AGREED = "KRLicenseAgreed";

    private KRPermissionAndLicenseUtils() {}

    private static boolean isKoreaRegion() {
        return MiuiBuild.isRegion("KR");
    }

    private static boolean hasPermissionAgreed(Context context) {
        return PrefsStore.getBoolean(context, PREF_KEY_KR_PERMISSION_AGREED, false);
    }

    public static void setPermissionAgreed(Context context) {
        PrefsStore.putBoolean(context, PREF_KEY_KR_PERMISSION_AGREED, true);
    }

    private static boolean hasLicenseAgreed(Context context) {
        return PrefsStore.getBoolean(context, PREF_KEY_KR_LICENSE_AGREED, false);
    }

    public static void setLicenseAgreed(Context context) {
        PrefsStore.putBoolean(context, PREF_KEY_KR_LICENSE_AGREED, true);
    }

    /**
     * The permission page always comes first. The license page is considered only after
     * setPermissionAgreed has been stored, so at most one page is started per call.
     */
    public static void checkStartPermissionOrLicensePageForResult(Activity activity, int requestCodePermission, int requestCodeLicense) {
        if (isKoreaRegion()) {
            if (hasPermissionAgreed(activity)) {
                //go to license agreement page
                checkStartLicensePageForResult(activity, requestCodeLicense);
            } else {
                //go to permission page
                startAppPermissionActivityForResult(activity, requestCodePermission);
            }
        }
    }

    public static void startAppPermissionActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, KRPermissionActivity.class), requestCode);
    }

    public static void checkStartLicensePageForResult(Activity activity, int requestCodeLicense) {
        // Repeats the region check so a direct call outside Korea starts nothing.
        if (isKoreaRegion() && !hasLicenseAgreed(activity)) {
            activity.startActivityForResult(new Intent(activity, KRLicenseActivity.class), requestCodeLicense);
        }
    }
}
