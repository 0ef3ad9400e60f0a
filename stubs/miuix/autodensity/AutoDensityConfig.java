/*
 * Stand-in for the maker's UI library class miuix.autodensity.AutoDensityConfig (not served).
 * init() adapts the density of every activity whose Application (or the activity itself) opts in
 * through j_2: the activity's resources get DensityConfigManager's density, and a
 * ConfigurationChangeFragment follows later changes.
 */
package miuix.autodensity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AutoDensityConfig {
    private static final String FRAGMENT_TAG = "ConfigurationChangeFragment";
    private static volatile float sForceDeviceScale;
    private static volatile int sForcePPI;
    private static volatile boolean sUseDeprecatedDensityLogic;

    public static void setForceDeviceScale(float scale) {
        sForceDeviceScale = scale;
    }

    public static float getForceDeviceScale() {
        return sForceDeviceScale;
    }

    public static void setForcePPI(int ppi) {
        sForcePPI = ppi;
    }

    public static int getForcePPI() {
        return sForcePPI;
    }

    public static void setUseDeprecatedDensityLogic(boolean use) {
        sUseDeprecatedDensityLogic = use;
    }

    public static boolean isUseDeprecatedDensityLogic() {
        return sUseDeprecatedDensityLogic;
    }

    public static void init(final Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!shouldAdapt(application, activity)) {
                    return;
                }
                DensityUtil.updateCustomDensity(activity);
                DensityConfigManager.getInstance().setLastConfig(
                        DensityConfigManager.getInstance().getCurrentConfig());
                android.app.FragmentManager manager = activity.getFragmentManager();
                if (manager.findFragmentByTag(FRAGMENT_TAG) == null) {
                    manager.beginTransaction().add(new ConfigurationChangeFragment(), FRAGMENT_TAG)
                            .commitAllowingStateLoss();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static boolean shouldAdapt(Application application, Activity activity) {
        if (activity instanceof j_2) {
            return ((j_2) activity).shouldAdaptAutoDensity();
        }
        return application instanceof j_2 && ((j_2) application).shouldAdaptAutoDensity();
    }
}
