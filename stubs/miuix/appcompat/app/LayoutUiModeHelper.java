/*
 * Stand-in for the maker's UI library class miuix.appcompat.app.LayoutUiModeHelper (not served):
 * works out an activity's layout mode from its window width (compact, medium or expanded, by the
 * AndroidX window size classes) and keeps it for the activity.
 */
package miuix.appcompat.app;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public class LayoutUiModeHelper {
    public static final int MODE_COMPACT = 0;
    public static final int MODE_MEDIUM = 1;
    public static final int MODE_EXPANDED = 2;

    private static final Map<Activity, Integer> sModes = new WeakHashMap<>();

    public static void autoSetLayoutUiMode(Activity activity) {
        int widthDp = activity.getResources().getConfiguration().screenWidthDp;
        int mode = widthDp < 600 ? MODE_COMPACT : widthDp < 840 ? MODE_MEDIUM : MODE_EXPANDED;
        synchronized (sModes) {
            sModes.put(activity, mode);
        }
    }

    /** The mode last set for the activity, compact if none was. */
    public static int getLayoutUiMode(Activity activity) {
        synchronized (sModes) {
            Integer mode = sModes.get(activity);
            return mode == null ? MODE_COMPACT : mode;
        }
    }
}
