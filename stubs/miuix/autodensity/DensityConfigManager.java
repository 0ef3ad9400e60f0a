/*
 * Stand-in for the maker's UI library class miuix.autodensity.DensityConfigManager (not served):
 * works out the density that adapted screens get, and remembers the one last applied.
 */
package miuix.autodensity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityConfigManager {
    private static final DensityConfigManager sInstance = new DensityConfigManager();
    private DensityConfig mLastConfig;

    public static DensityConfigManager getInstance() {
        return sInstance;
    }

    /**
     * The system density, with the forced PPI in place of the system dpi when one is set, times
     * the forced device scale when one is set.
     */
    public DensityConfig getCurrentConfig() {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        Configuration configuration = Resources.getSystem().getConfiguration();
        int dpi = AutoDensityConfig.getForcePPI() > 0 ? AutoDensityConfig.getForcePPI() : system.densityDpi;
        float scale = AutoDensityConfig.getForceDeviceScale() > 0 ? AutoDensityConfig.getForceDeviceScale() : 1f;
        int densityDpi = Math.max(1, Math.round(dpi * scale));
        float density = densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        float fontScale = configuration.fontScale > 0 ? configuration.fontScale : 1f;
        return new DensityConfig(densityDpi, density, density * fontScale);
    }

    public DensityConfig getLastConfig() {
        return mLastConfig;
    }

    public void setLastConfig(DensityConfig config) {
        mLastConfig = config;
    }
}
