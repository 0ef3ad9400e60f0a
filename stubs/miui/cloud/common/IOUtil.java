/*
 * Stand-in for the maker's cloud SDK class miui.cloud.common.IOUtil (not served).
 */
package miui.cloud.common;

public class IOUtil {
    /** Closes it, ignoring null and any failure. */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // Nothing to do: the resource is gone either way.
        }
    }
}
