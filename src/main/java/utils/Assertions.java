package utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import common.Logger;

/**
 * Checks of how the code is used. A failed check is logged; a fatal one also stops a debuggable
 * build.
 */
public abstract class Assertions {

    public static void check(Context context, boolean condition, String message, boolean fatal) {
        if (condition) {
            return;
        }
        if (fatal && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            throw new IllegalStateException(message);
        }
        Logger.w("Assertions", message);
    }
}
