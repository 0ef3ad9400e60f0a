/*
 * Reads step count and goal from the health content provider together with a status code, and
 * checks whether that provider and its wipe-data confirm activity exist. queryHealthInfo always
 * returns a HealthInfo: the provider's code, a setup uri when the code is not success, or
 * CODE_KNOWN_ERROR when no cursor comes back. isHealthSupportWipeData requires a non-international
 * build and IS_HEALTH_ACTIVATE set before it resolves the confirm intent.
 */
package com.xiaomi.account.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import miui.cloud.common.XLogger;

public class MiHealthHelper {
    private static final String TAG = "MiHealthHelper";
    private static final String HEALTH_PROVIDER_URI = "content://com.mi.health.provider.main";
    private static final String HEALTH_STEP_URI = "content://com.mi.health.provider.main/activity/steps/brief";
    public static final String ACTION_WIPE_HEALTH_DATA_ACTIVITY = "com.mi.health.action.HEALTH_EXIT_ACCOUNT";
    public static final String EXTRA_WIPE_HEALTH_DATA = "wipeHealthData";

    /**
     * Public mutable flag read by isHealthSupportWipeData. This class never writes it, so it stays
     * false until a caller sets it.
     */
    public static boolean IS_HEALTH_ACTIVATE = false;

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NEED_ACTIVATE = 1;
    public static final int CODE_KNOWN_ERROR = -2;
    public static final int DEFAULT_STEP = 0;

    public static final int REQUEST_CONFIRM_WIPE_HEALTH_DATA = 2;
    public static final int REQUEST_HEALTH_RESULT_CANCEL = 0;
    public static final int REQUEST_HEALTH_RESULT_KEEP = 2;
    public static final int REQUEST_HEALTH_RESULT_DELETE = 3;

    public static HealthInfo queryHealthInfo(Context context) {
        int code = CODE_SUCCESS;
        int step = DEFAULT_STEP, goal = DEFAULT_STEP;
        String authUri = "";

        Uri uri = Uri.parse(HEALTH_STEP_URI);
        String[] projection = new String[]{"steps", "goal"};
        // The query runs on the calling thread, and any exception it throws reaches the caller.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            try {
                Bundle bundle = cursor.getExtras();
                // Bundle.getInt returns 0 for a missing key, so extras without "code" are treated
                // as CODE_SUCCESS.
                code = bundle.getInt("code");
                if (code != CODE_SUCCESS) {
                    authUri = bundle.getString("setup_uri");
                } else {
                    // On success with no row, steps and goal stay at DEFAULT_STEP. Negative column
                    // values are clamped to 0, for example -3 becomes 0.
                    if (cursor.moveToFirst()) {
                        step = Math.max(0, cursor.getInt(0));
                        goal = Math.max(0, cursor.getInt(1));
                    }
                }
                HealthInfo healthInfo = new HealthInfo(code, step, goal, authUri);
                XLogger.logi(TAG, healthInfo.toString());
                return healthInfo;
            } finally {
                cursor.close();
            }
        }
        return new HealthInfo(CODE_KNOWN_ERROR, 0, 0, "");
    }

    /**
     * A non-null MIME type means a provider answered for the steps path itself, not only the
     * authority.
     */
    public static boolean isHealthStepsPathAvailable(Context context) {
        return context.getContentResolver().getType(Uri.parse(HEALTH_STEP_URI)) != null;
    }

    public static boolean isHealthProviderExist(Context context) {
        return context.getContentResolver().getType(Uri.parse(HEALTH_PROVIDER_URI)) != null;
    }

    public static boolean isHealthSupportWipeData(Activity activity) {
        // Short-circuits to false before touching the package manager on international builds or
        // while the flag is unset.
        if (MiuiBuild.IS_INTERNATIONAL_BUILD || !IS_HEALTH_ACTIVATE) {
            return false;
        }
        Intent healthActivityIntent = MiHealthHelper.getWipeHealthDataConfirmActivityIntent();
        return activity.getPackageManager().resolveActivity(healthActivityIntent, 0) != null;
    }

    /**
     * Get the intent to launch to wipe health data.
     */
    public static Intent getWipeHealthDataConfirmActivityIntent() {
        Intent intent = new Intent();
        intent.setAction(ACTION_WIPE_HEALTH_DATA_ACTIVITY);
        return intent;
    }

    /**
     * Value returned by queryHealthInfo. toString leaves out auth_uri, so the logged line never
     * contains the setup uri.
     */
    public static class HealthInfo {
        public final int code;
        public final int goal;
        public final int steps;
        public final String auth_uri;

        public HealthInfo(int code, int steps, int goal, String auth_uri) {
            this.code = code;
            this.steps = steps;
            this.goal = goal;
            this.auth_uri = auth_uri;
        }

        @Override
        public String toString() {
            return "HealthInfo{"
                + "code=" + code
                + ", steps=" + steps
                + ", goal=" + goal
                + '}';
        }
    }
}
