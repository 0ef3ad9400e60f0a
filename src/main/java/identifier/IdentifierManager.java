package identifier;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads a device identifier from the system's identifier service (com.android.id.IdentifierManager
 * on the maker's systems). Null where the system has no such service or it gives nothing.
 */
public class IdentifierManager {
    private static final String SERVICE_CLASS = "com.android.id.IdentifierManager";

    public static String getIdentifier(Context context, IdentifierType type) {
        try {
            Method getter = Class.forName(SERVICE_CLASS).getMethod(type.getter, Context.class);
            return (String) getter.invoke(null, context);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
