/*
 * Stand-in for the maker's system API miui.provider.ExtraNetwork (not served). The maker's
 * firewall can bar an app from mobile data; the platform's nearest rule is data saver
 * (background data restricted), so that is what is reported.
 */
package miui.provider;

import android.content.Context;
import android.net.ConnectivityManager;

public class ExtraNetwork {
    public static boolean isMobileRestrict(Context context, String packageName) {
        if (context == null || !context.getPackageName().equals(packageName)) {
            return false;
        }
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        return manager != null
                && manager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }
}
