/*
 * Sends a caught exception to the stats tracker as one "report" event with a fixed event id,
 * carrying the exception's simple class name, its full stack trace text and the caller's referer.
 */
package account.cloud;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import metrics.stats.StatTracker;

/**
 * 客户端异常上报
 */
public abstract class ErrorReporter {
    public static void reportError(String referer, Throwable err) {
        Map<String, String> map = new HashMap<>();
        map.put("category", err.getClass().getSimpleName());
        map.put("extra_string", Log.getStackTraceString(err));
        map.put("referer", referer);
        StatTracker.getInstance().reportEvent("report", "593.0.0.0.31494", map);
    }
}
