/*
 * Stand-in for the device density defaults of the maker's UI library, named miuix.autodensity.f_2
 * by the code that uses it (not served). f() is the one instance; a() is the device's default
 * scale (1, no scaling) and b() its screen's physical PPI.
 */
package miuix.autodensity;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class f_2 {
    private static final f_2 sInstance = new f_2();

    public static f_2 f() {
        return sInstance;
    }

    public double a() {
        return 1.0;
    }

    public double b() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.xdpi > 0 ? metrics.xdpi : metrics.densityDpi;
    }
}
