package util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Whether the app shows in dark mode.
 */
public abstract class DarkModeUtils {
    public static boolean isDarkMode(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
