package common;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing streams where a failure to close changes nothing.
 */
public abstract class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.w("IoUtils", "close failed", e);
        }
    }
}
