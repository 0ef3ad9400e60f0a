package account.cloud;

import android.app.Application;

/**
 * The package of a binder caller.
 */
public abstract class CallerPackageUtils {

    /**
     * The first package of the uid, or null when the uid has none or the app has not started.
     */
    public static String getCallingPackageName(int uid) {
        Application app = AppContextHolder.getApplication();
        if (app == null) {
            return null;
        }
        String[] packages = app.getPackageManager().getPackagesForUid(uid);
        return packages == null || packages.length == 0 ? null : packages[0];
    }
}
