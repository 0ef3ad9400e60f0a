/*
 * Stand-in for the maker's setup-wizard library class miuix.provision.OobeUtils (not served):
 * answers what the provision pages ask about this device. There is no setup-wizard animation
 * service here, so animations are unsupported and skipped; the rest comes from the configuration.
 */
package miuix.provision;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Window;

public class OobeUtils {
    /** The provision page layout ships with the app, so it is always there. */
    public static boolean isProvisionLayoutEnabled(Context context) {
        return context != null;
    }

    public static boolean isLiteMode(Context context) {
        return false;
    }

    public static boolean isAnimSupported() {
        return false;
    }

    public static boolean shouldSkipAnimation() {
        return !isAnimSupported();
    }

    public static boolean useButtonTimeout() {
        return false;
    }

    public static boolean isFoldDevice() {
        return false;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A space above the title on portrait screens; landscape has no room for it. */
    public static boolean needTitleSpace(Context context) {
        return !isLandscape(context);
    }

    public static boolean needTitleBottomPadding(Context context) {
        return isLandscape(context);
    }

    /** Only large screens keep an extra inset under image-style pages. */
    public static boolean needExtraBottomInset(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Lets the page draw under the system bars. */
    public static void adaptWindow(Window window) {
        if (window == null) {
            return;
        }
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
