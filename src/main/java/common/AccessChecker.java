package common;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import account.cloud.CallerPackageResolver;

/**
 * Decides whether the app that started an activity may open it: this app, a system app or an app
 * signed like this one may; any other app is refused. With no caller known the start came from
 * the system itself, and is let through.
 */
public class AccessChecker {
    private static final String TAG = "AccessChecker";

    public boolean check(Activity activity) {
        String caller = CallerPackageResolver.getPackageNameFallback(activity);
        String self = activity.getPackageName();
        if (TextUtils.isEmpty(caller) || caller.equals(self)) {
            return true;
        }
        PackageManager packageManager = activity.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(caller, 0);
            if ((info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(TAG, "unknown caller " + caller);
            return false;
        }
        if (packageManager.checkSignatures(caller, self) == PackageManager.SIGNATURE_MATCH) {
            return true;
        }
        Logger.w(TAG, "caller " + caller + " may not open " + activity.getClass().getSimpleName());
        return false;
    }
}
