package launch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import metrics.stats.StatTracker;

/**
 * Opens another app from a link of the home page.
 */
public class ActivityUtils {

    /**
     * Starts the launcher activity of packageName and reports statKey as opened. False, with
     * nothing started, when the package is not there or has no launcher activity.
     */
    public static boolean tryStartActivity(Context context, String packageName, String statKey) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        if (!TextUtils.isEmpty(statKey)) {
            StatTracker.getInstance().track("open", statKey);
        }
        return true;
    }
}
