/*
 * Resolves file names, MIME types and input streams for URIs without the caller passing a Context.
 * getApplicationContext finds the application by reflection, first through
 * ActivityThread.currentApplication, then AppGlobals.getInitialApplication, and caches it in a
 * static field that every public method goes through. Content URIs are answered by the content
 * resolver; other schemes fall back to the last path segment.
 */
package app.util2;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.xiaomi.continuity.netbus.utils.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;

public abstract class UriUtils {


    private static final String TAG = "UriUtils";

    /**
     * 缓存通过反射获取的Application
     */
    private static Context applicationContext;

    private static Context getApplicationContext() {
        // Only a non-null cached value skips the lookup; if both lookups give null, the field
        // stays null and the reflection runs again on the next call.
        if (null != applicationContext) {
            return applicationContext;
        }
        Application result = null;
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Method m = activityThreadClass.getDeclaredMethod("currentApplication");
            m.setAccessible(true);
            result = (Application) m.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "getCurApplication reflect ActivityThread exception : " + e.getMessage());
        }
        if (null != result) {
            applicationContext = result;
            Log.i(TAG, "application from ActivityThread");
            return result;
        }

        try {
            // Reached only when the first lookup threw or returned null; a null from here is
            // returned to the caller unchanged.
            Class appGlobalsClass = Class.forName("android.app.AppGlobals");
            Method m = appGlobalsClass.getDeclaredMethod("getInitialApplication");
            m.setAccessible(true);
            result = (Application) m.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "getCurApplication reflect AppGlobals exception : " + e.getMessage());
        }
        applicationContext = result;
        Log.i(TAG, "application from AppGlobals");
        return result;
    }

    private static InputStream openUriStream(Context cxt, Uri uri) throws FileNotFoundException {
        return cxt.getContentResolver().openInputStream(uri);
    }

    /**
     * 获取文件名称
     */
    public static String getFileName(Uri uri) {
        String result = "";
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = { MediaStore.MediaColumns.DISPLAY_NAME };
            Cursor cursor = null;
            try {
                cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
                // moveToFirst returning false means no rows, which leaves result empty;
                // getColumnIndexOrThrow throws if the provider omits DISPLAY_NAME.
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                    result = cursor.getString(columnIndex);
                }
            } finally {
                // Closing in finally releases the cursor even when the query or the column lookup
                // throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (TextUtils.isEmpty(result)) {
            result = uri.getLastPathSegment();
        }
        Log.i(TAG, "parseFileNameByUri:scheme = " + uri.getScheme() +" ,result = " +result );

        return result;
    }

    /**
     * 获取mimeType
     */
    public static String getMimeType(Uri uri) {
        String mimeType = "";
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mimeType = getApplicationContext().getContentResolver().getType(uri);
        }else {
            String lastSegment = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(lastSegment)) {
                // Only the text after the last dot counts, e.g. report.tar.gz gives gz; a name
                // with no dot, or ending in a dot, leaves the type empty.
                String[] strings = lastSegment.split("\\.");
                if (strings.length >= 2 && !TextUtils.isEmpty(strings[strings.length - 1])) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(strings[strings.length - 1]);
                }
            }
        }

        Log.i(TAG, "parseMimeTypeByUri:scheme = " + uri.getScheme() + " ,mimeType = " + mimeType);
        // The resolver and MimeTypeMap can both return null, so null becomes an empty string and
        // callers never receive null.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "";
        }
        return mimeType;
    }

    public static InputStream openUri(Uri uri) throws FileNotFoundException {
        // The returned stream belongs to the caller, who must close it.
        return openUriStream(getApplicationContext(), uri);
    }
}
