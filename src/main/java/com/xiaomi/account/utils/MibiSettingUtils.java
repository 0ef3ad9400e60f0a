/*
 * Reads and writes the payment provider's app-enable flag off the calling thread. Each public
 * method builds a SimpleAsyncTask and runs it on AsyncTask.THREAD_POOL_EXECUTOR. The read hands
 * its result to the caller's ValueCallback from the post-execute step, while the write reports
 * nothing back.
 */
package com.xiaomi.account.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.ValueCallback;

import com.xiaomi.account.task.SimpleAsyncTask;

public class MibiSettingUtils {
    private static final String MIBI_SETTING_URI = "content://com.xiaomi.payment.provider/app_enable";
    private static final String MIBI_COLUMN_APP_ENABLE = "appEnable";

    /**
     * The callback receives true, false, or null. Null means the provider returned no cursor.
     */
    public static void isMibiAppEnabled(final Context context, final ValueCallback<Boolean> callback) {
        new SimpleAsyncTask.Builder<Boolean>()
                .setDoInBackgroundRunnable(new SimpleAsyncTask.DoInBackgroundRunnable<Boolean>() {
                    @Override
                    public Boolean run() {
                        return isMibiAppEnabled(context);
                    }
                })
                .setOnPostExecuteRunnable(new SimpleAsyncTask.OnPostExecuteRunnable<Boolean>() {
                    @Override
                    public void run(Boolean result) {
                        callback.onReceiveValue(result);
                    }
                })
                .build()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    /**
     * Fire and forget: no post-execute runnable is set, so the fixed true result goes nowhere and
     * callers learn nothing of success.
     */
    public static void enableMibiApp(final Context context, final boolean enabled) {
        new SimpleAsyncTask.Builder<Boolean>()
                .setDoInBackgroundRunnable(new SimpleAsyncTask.DoInBackgroundRunnable<Boolean>() {
                    @Override
                    public Boolean run() {
                        enableMibiAppInternal(context, enabled);
                        return true;
                    }
                })
                .build()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }


    /**
     * Returns a boxed Boolean so that null (no cursor) is distinct from false. Any non-zero
     * appEnable value counts as enabled, for example 2 gives true.
     */
    private static Boolean isMibiAppEnabled(Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.parse(MIBI_SETTING_URI), null, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                int enabledValue = cursor.getInt(cursor.getColumnIndex(MIBI_COLUMN_APP_ENABLE));
                return enabledValue != 0;
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Stores 1 or 0 in appEnable. An IllegalArgumentException from update is swallowed, so that
     * failure leaves no trace.
     */
    private static void enableMibiAppInternal(Context context, boolean enable) {
        try {
            ContentValues values = new ContentValues();
            values.put(MIBI_COLUMN_APP_ENABLE, enable ? 1 : 0);
            context.getContentResolver().update(Uri.parse(MIBI_SETTING_URI), values, null, null);
        } catch (IllegalArgumentException e) {
        }
    }

    private static boolean canEnableMibi(Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.parse(MIBI_SETTING_URI), null, null, null, null);
        try {
            return cursor != null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
