/*
 * Reads whether cloud backup is switched on for an account by querying the cloud backup content
 * provider, and reduces the result to a yes/no answer for QueryCloudStatusConfigTask's
 * backup-not-open check.
 */
package com.xiaomi.account.config.cloudservice;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class CloudBackupUtils {

    public static final String TAG = "CloudBackupUtils";

    private static final String PACKAGE_CLOUD_BACKUP = "com.miui.cloudbackup";
    private static final String PATH = "cloud_backup_info";
    private static final Uri mUriCloudBackUp = Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
            + PACKAGE_CLOUD_BACKUP + "/" + PATH);

    /**
     * Three outcomes of the provider query. Only BACKUP_STATUS_ON counts as open, so callers see a
     * failed load the same way they see off.
     */
    private static final int BACKUP_STATUS_ON = 0;
    private static final int BACKUP_STATUS_OFF = 1;
    private static final int BACKUP_STATUS_LOAD_FAILED = 2;

    static boolean isBackupStatusOpen(Context context, Account account) {
        return getBackupStatusType(context, account) == BACKUP_STATUS_ON;
    }

    private static int getBackupStatusType(Context context, Account account) {
        if (context == null || account == null) {
            return BACKUP_STATUS_LOAD_FAILED;
        }
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(mUriCloudBackUp, null, "account_name=?",
                    new String[]{account.name}, null);
            // A null cursor or one with no rows counts as a failed load. Otherwise the first
            // column of the first row decides, and any positive value means on.
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    return BACKUP_STATUS_ON;
                }
                return BACKUP_STATUS_OFF;
            }
            return BACKUP_STATUS_LOAD_FAILED;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
