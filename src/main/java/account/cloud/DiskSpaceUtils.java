/*
 * Checks that the volume holding the app's webview data directory has more than 10 MiB free for
 * unprivileged use, and throws NotEnoughSpaceException otherwise.
 */
package account.cloud;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStatVfs;

import common.Logger;

import java.io.File;

public abstract class DiskSpaceUtils {
    private final static String TAG = "DiskSpaceUtils";

    private static boolean hasEnoughSpace(Context context, long expected, String dirName) {
        File f = new File(context.getDataDir(), dirName);
        // The directory is created first because statvfs needs an existing path; if creation
        // fails, the stat below throws ErrnoException.
        f.mkdirs();
        try {
            StructStatVfs stat = Os.statvfs(f.getPath());
            // Free bytes are fragment size times available blocks, e.g. 4096 × 2560 = 10485760,
            // which equals the 10 MiB threshold and so fails the strict comparison.
            return (expected < (stat.f_frsize * stat.f_bavail));
        } catch (ErrnoException e) {
            Logger.error(TAG, "stat cache failed. ", e);
            // A stat failure counts as not enough space, so checkDiskSpace throws.
            return false;
        }
    }

    public static void checkDiskSpace(Context context) throws NotEnoughSpaceException {
        // check /data/data/<package_name>/app_webview space
        if (!hasEnoughSpace(context, 10 * 1024 * 1024, "app_webview")) {
            throw new NotEnoughSpaceException("don't have enough space");
        }
    }

    public static class NotEnoughSpaceException extends Exception {

        public NotEnoughSpaceException(String detailMessage) {
            super(detailMessage);
        }
    }
}
