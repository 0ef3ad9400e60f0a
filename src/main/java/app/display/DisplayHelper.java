/*
 * Singleton that fills a caller-supplied Point in place with the display's real pixel size. It
 * rejects a null display or point first.
 */
package app.display;

import android.graphics.Point;
import android.view.Display;

import kotlin.jvm.internal.Intrinsics;

public final class DisplayHelper {
    public static final DisplayHelper INSTANCE = new DisplayHelper();

    private DisplayHelper() {
    }

    public final void readRealSize(Display display, Point point) {
        Intrinsics.checkNotNullParameter(display, "display");
        Intrinsics.checkNotNullParameter(point, "point");
        display.getRealSize(point);
    }
}
