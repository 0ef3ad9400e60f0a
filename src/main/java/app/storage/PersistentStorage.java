/*
 * Entry point for reading a named persistent record: the arguments are checked, then StorageRouter
 * picks the backing service, and the DataHandler receives either the payload or null.
 */
package app.storage;

import android.content.Context;
import android.text.TextUtils;

public abstract class PersistentStorage {

    public static void readPersistent(Context ctx, String name, DataHandler dataHandler) {
        if (ctx == null) {
            throw new NullPointerException("ctx == null");
        }
        if (TextUtils.isEmpty(name) || dataHandler == null) {
            throw new IllegalArgumentException("TextUtils.isEmpty(name) || dataHandler == null");
        }
        StorageRouter.readData(ctx, name, dataHandler);
    }

    public interface DataHandler {
        /**
         * Receives either the unwrapped bytes or null. A StorageException thrown here is caught
         * and logged by the storage readers.
         */
        void onDataLoaded(byte[] data) throws StorageException;
    }


    public static class StorageException extends Exception {
        public StorageException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }
}
