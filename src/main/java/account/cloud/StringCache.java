package account.cloud;

import java.util.HashMap;
import java.util.Map;

public abstract class StringCache {
    private static final Map cache = new HashMap();

    public static synchronized String getValue(String str) {
        return (String) cache.get(str);
    }

    public static synchronized void putValue(String str, String str2) {
        cache.put(str, str2);
    }
}
