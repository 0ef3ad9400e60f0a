/*
 * Stand-in for the maker's UI library class miuix.autodensity.DensityUtil (not served): puts the
 * current density config into an activity's resources.
 */
package miuix.autodensity;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DensityUtil {
    public static void updateCustomDensity(Activity activity) {
        if (activity == null) {
            return;
        }
        DensityConfig config = DensityConfigManager.getInstance().getCurrentConfig();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.densityDpi = config.densityDpi;
        metrics.density = config.density;
        metrics.scaledDensity = config.scaledDensity;
    }
}
