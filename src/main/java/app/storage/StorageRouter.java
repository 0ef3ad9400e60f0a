package app.storage;

import android.content.Context;

public abstract class StorageRouter {

    /**
     * Probes once with no retry. The chosen path then looks the service up again with its own
     * retries.
     */
    private static boolean hasAboveApi34Service() {
        return AboveApi34Storage.getStorageService() != null;
    }

    /**
     * Every call probes again, so successive reads can go to different backends.
     */
    public static void readData(Context context, String name, PersistentStorage.DataHandler dataHandler) {
        // Use the MT service when it is available, else fall back to the tiny data service.
        if (hasAboveApi34Service()) {
            AboveApi34Storage.readData(context, name, dataHandler);
        } else {
            BelowApi34Storage.readData(context, name, dataHandler);
        }
    }
}
