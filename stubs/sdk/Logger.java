/*
 * Stand-in for the A/B test SDK's logger sdk.Logger (an experiment service, not rebuilt): writes
 * to the platform log.
 */
package sdk;

import android.util.Log;

public class Logger {
    public static void init() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
