/*
 * Stand-in for the maker's UI library class miuix.core.util.SystemProperties (not served): reads
 * the platform's system properties (android.os.SystemProperties, a hidden class).
 */
package miuix.core.util;

import java.lang.reflect.Method;

public class SystemProperties {
    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        String value = get(key, "");
        if ("1".equals(value) || "y".equals(value) || "yes".equals(value) || "on".equals(value) || "true".equals(value)) {
            return true;
        }
        if ("0".equals(value) || "n".equals(value) || "no".equals(value) || "off".equals(value) || "false".equals(value)) {
            return false;
        }
        return def;
    }
}
