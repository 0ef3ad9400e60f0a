package account.oaid;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads an advertising id from the system's id manager ({@code com.android.id.IdentifierManager},
 * present on the phones that offer these ids). Where the system has none, or refuses, the id is
 * null and the requests leave it out.
 */
public final class OaidHelper {
    private static final String ID_MANAGER = "com.android.id.IdentifierManager";

    private OaidHelper() {
    }

    /** Whether the system has the id manager and it says that it offers these ids. */
    public static boolean isSupported() {
        try {
            return Boolean.TRUE.equals(Class.forName(ID_MANAGER).getMethod("isSupported").invoke(null));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    public static String getOaid(Context context, OaidType type) {
        try {
            Method getter = Class.forName(ID_MANAGER).getMethod(type.getter, Context.class);
            Object id = getter.invoke(null, context);
            return id instanceof String && !((String) id).isEmpty() ? (String) id : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
