/*
 * Stand-in for the maker's system API miui.os.Build (not served): the platform Build, plus the
 * maker's build flags, read from the system properties the maker's system sets. On any other
 * system those properties are missing and every flag is false.
 */
package miui.os;

import java.lang.reflect.Method;

public class Build extends android.os.Build {
    public static final boolean IS_INTERNATIONAL_BUILD = prop("ro.product.mod_device").endsWith("_global");
    public static final boolean IS_TABLET = prop("ro.build.characteristics").contains("tablet");
    public static final boolean IS_DEBUGGABLE = "1".equals(prop("ro.debuggable"));
    public static final boolean IS_ALPHA_BUILD = prop("ro.product.mod_device").endsWith("_alpha");
    public static final boolean IS_DEVELOPMENT_VERSION = !prop("ro.miui.ui.version.name").isEmpty()
            && prop("ro.build.version.incremental").matches("\\d+\\.\\d+\\.\\d+.*");
    public static final boolean IS_STABLE_VERSION = prop("ro.build.version.incremental").matches("V\\d+.*");
    public static final boolean IS_PRIVATE_BUILD = "1".equals(prop("ro.miui.private_build"));
    public static final boolean IS_PRIVATE_WATER_MARKER = "1".equals(prop("ro.miui.watermark"));
    public static final boolean IS_MITHREE = prop("ro.product.device").startsWith("mi3");

    /** The device's region code (such as "CN"), or "" when the system names none. */
    public static String getRegion() {
        return prop("ro.miui.region");
    }

    public static boolean checkRegion(String region) {
        return region != null && region.equalsIgnoreCase(getRegion());
    }

    private static String prop(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, "");
            return value == null ? "" : value;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "";
        }
    }
}
