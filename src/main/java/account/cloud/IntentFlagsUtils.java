package account.cloud;

import android.content.Intent;

public abstract class IntentFlagsUtils {
    /**
     * Delegates to the platform accessor on Intent, a hidden method of the maker's framework; a
     * platform without it has no such flags (0). A null intent throws NullPointerException.
     */
    public static int getMiuiFlags(Intent intent) {
        try {
            return (Integer) Intent.class.getMethod("getMiuiFlags").invoke(intent);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}
