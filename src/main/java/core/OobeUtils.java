package core;

import android.content.Context;

import account.cloud.NetworkEnableHelper;

/**
 * Setup-guide checks of the sign-in pages.
 */
public abstract class OobeUtils {
    /**
     * The network may be used once the user agreement allows it (see NetworkEnableHelper).
     */
    public static boolean isNetworkAllowed(Context context) {
        return NetworkEnableHelper.isNetworkEnabled();
    }
}
