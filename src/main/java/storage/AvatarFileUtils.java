package storage;

import android.content.Context;

import java.io.File;

/**
 * Where a new avatar is captured, cropped and read for upload: one file in the app's external cache
 * (shared through the app's FileProvider). Null while that storage is unavailable.
 */
public abstract class AvatarFileUtils {
    private static final String AVATAR_FILE_NAME = "xiaomi_user_avatar_file";

    public static File getDefaultAvatarFile(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        return new File(dir, AVATAR_FILE_NAME);
    }
}
