/*
 * Process-wide string map whose get and put are synchronized on the class; entries are never
 * evicted, and a missing key gives null.
 */
package account.cloud;

import java.util.HashMap;
import java.util.Map;

public abstract class StringCache {
    private static final Map cache = new HashMap();

    public static synchronized String getValue(String key) {
        return (String) cache.get(key);
    }

    public static synchronized void putValue(String key, String value) {
        cache.put(key, value);
    }
}
