package utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import common.Logger;

/**
 * Checks of how the code is used: a failed check stops a debuggable build and is logged in others.
 */
public abstract class Assertions {

    public static void check(Context context, boolean condition, String message) {
        if (condition) {
            return;
        }
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            throw new IllegalStateException(message);
        }
        Logger.w("Assertions", message);
    }
}
