/*
 * Stand-in for the maker's UI library class miuix.autodensity.DensityConfig (not served):
 * a density setting (dpi, density and font scale density).
 */
package miuix.autodensity;

import java.util.Objects;

public class DensityConfig {
    public final int densityDpi;
    public final float density;
    public final float scaledDensity;

    public DensityConfig(int densityDpi, float density, float scaledDensity) {
        this.densityDpi = densityDpi;
        this.density = density;
        this.scaledDensity = scaledDensity;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DensityConfig)) {
            return false;
        }
        DensityConfig other = (DensityConfig) o;
        return densityDpi == other.densityDpi && Float.compare(density, other.density) == 0
                && Float.compare(scaledDensity, other.scaledDensity) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(densityDpi, density, scaledDensity);
    }

    @Override
    public String toString() {
        return "DensityConfig{dpi=" + densityDpi + ", density=" + density + ", scaledDensity=" + scaledDensity + "}";
    }
}
