/*
 * Queries a power-management content provider's user table for this package's background-control
 * value, and reports hidden mode when that value is "noBg" or "restrictBg". queryBgControl returns
 * that column from the first matching row, or an empty string when the provider returns no cursor.
 * isHiddenMode turns any exception, such as a missing provider or an empty result, into false.
 */
package account.cloud;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import common.Logger;

abstract class HiddenModeUtils {

    private static final Uri CONTENT_URI = Uri.parse("content://com.miui.powerkeeper.configure");

    /**
     * 隐身模式。
     * 隐身 - true。
     */
    static boolean isHiddenMode(Context context) {
        try {
            String hiddenMode = queryBgControl(context, context.getPackageName());
            Logger.info("MiuiNetworkPolicyContro", "hiddenMode=" + hiddenMode);

            return "noBg".equals(hiddenMode) || "restrictBg".equals(hiddenMode);
        } catch (Throwable t) {
            Logger.error("MiuiNetworkPolicyContro", "HiddenModeUtils", t);
            return false;
        }
    }

    private static String queryBgControl(Context context, String packageName) {
        // Starts empty, so a null cursor yields a value that matches neither hidden-mode string.
        String bgControl = "";
        Cursor cursor = null;
        try {
            final String[] projection = null; // 取所有列
            final String selection = "pkgName = ?";
            final String[] selectionArgs = {packageName};

            cursor = context.getContentResolver().query(UserTable.USER_TABLE_URI, projection, selection, selectionArgs, null);

            if (cursor != null) {
                int bgControlColumnIndex = cursor.getColumnIndex(UserTable.COLUMN_BG_CONTROL);
                // With no matching row, getString below throws, which isHiddenMode catches and
                // reports as false; with several rows, only the first is read.
                cursor.moveToFirst();
                bgControl = cursor.getString(bgControlColumnIndex);
            }
        } finally {
            // The cursor is closed on every path, including when reading it throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return bgControl;
    }

    private abstract static class UserTable {
        private static final String COLUMN_BG_CONTROL = "bgControl";

        /**
         * Resolves to the provider authority followed by the userTable path segment.
         */
        private static final Uri USER_TABLE_URI =
            Uri.withAppendedPath(CONTENT_URI, "userTable");
    }
}
