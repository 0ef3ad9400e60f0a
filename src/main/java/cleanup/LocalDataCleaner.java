package cleanup;

import android.content.Context;

import java.io.File;

/**
 * Clears what this app keeps locally about the removed account: its recommended services, its
 * notification config, and the cached files (such as the avatar copies).
 */
public abstract class LocalDataCleaner {

    public static void clearLocalData(Context context) {
        context.getSharedPreferences("recommended_service", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("sp_name_notification_config_info", Context.MODE_PRIVATE).edit().clear().commit();
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
