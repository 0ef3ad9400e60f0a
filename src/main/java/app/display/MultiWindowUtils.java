/*
 * Singleton that asks an activity whether it is in multi-window mode. It rejects a null activity
 * first.
 */
package app.display;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

public final class MultiWindowUtils {
    public static final MultiWindowUtils INSTANCE = new MultiWindowUtils();

    private MultiWindowUtils() {
    }

    public final boolean isInMultiWindow(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        return activity.isInMultiWindowMode();
    }
}
