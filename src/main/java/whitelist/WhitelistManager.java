package whitelist;

import android.content.Context;

/**
 * Holds the component whitelist of this process.
 */
public class WhitelistManager {
    private static volatile WhitelistManager sInstance;

    private volatile ComponentWhitelist mWhitelist;

    public static WhitelistManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WhitelistManager.class) {
                if (sInstance == null) {
                    sInstance = new WhitelistManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The new whitelist replaces the one registered before.
     */
    public void register(ComponentWhitelist whitelist) {
        mWhitelist = whitelist;
    }
}
