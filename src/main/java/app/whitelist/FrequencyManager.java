package app.whitelist;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Limits how often one package may be checked against the white list: at most
 * {@link #MAX_QUERIES} checks in each {@link #WINDOW_MILLIS}.
 */
class FrequencyManager {
    private static final int MAX_QUERIES = 20;
    private static final long WINDOW_MILLIS = 60 * 1000L;

    private final Map<String, long[]> windows = new HashMap<>();

    /** Counts this query, and tells whether it is within the package's limit. */
    synchronized boolean isQueryAllowed(String packageName) {
        long now = SystemClock.elapsedRealtime();
        long[] window = windows.get(packageName);
        if (window == null || now - window[0] >= WINDOW_MILLIS) {
            window = new long[] {now, 0};
            windows.put(packageName, window);
        }
        window[1]++;
        return window[1] <= MAX_QUERIES;
    }
}
