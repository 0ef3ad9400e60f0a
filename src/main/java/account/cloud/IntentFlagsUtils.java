package account.cloud;

import android.content.Intent;

public abstract class IntentFlagsUtils {
    /**
     * Delegates to the platform accessor on Intent. A null intent throws NullPointerException.
     */
    public static int getMiuiFlags(Intent intent) {
        return intent.getMiuiFlags();
    }
}
