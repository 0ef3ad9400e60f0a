/*
 * Singleton that exposes the four safe insets of a DisplayCutout. Each inset is the pixel distance
 * from one screen edge that content must keep to avoid the cutout. Every method rejects a null
 * cutout before delegating.
 */
package app.display;

import android.view.DisplayCutout;

import kotlin.jvm.internal.Intrinsics;

public final class DisplayCutoutHelper {
    public static final DisplayCutoutHelper INSTANCE = new DisplayCutoutHelper();

    private DisplayCutoutHelper() {
    }

    public final int safeInsetBottom(DisplayCutout displayCutout) {
        // A null cutout throws from the Kotlin null check instead of from the platform call.
        Intrinsics.checkNotNullParameter(displayCutout, "displayCutout");
        return displayCutout.getSafeInsetBottom();
    }

    public final int safeInsetLeft(DisplayCutout displayCutout) {
        Intrinsics.checkNotNullParameter(displayCutout, "displayCutout");
        return displayCutout.getSafeInsetLeft();
    }

    public final int safeInsetRight(DisplayCutout displayCutout) {
        Intrinsics.checkNotNullParameter(displayCutout, "displayCutout");
        return displayCutout.getSafeInsetRight();
    }

    public final int safeInsetTop(DisplayCutout displayCutout) {
        Intrinsics.checkNotNullParameter(displayCutout, "displayCutout");
        return displayCutout.getSafeInsetTop();
    }
}
