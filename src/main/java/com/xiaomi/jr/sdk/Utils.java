/*
 * Package-private helpers for MiFiClient. They cover a main-thread guard, reading a whole stream,
 * access to a named SharedPreferences file in private mode with synchronous commits, recursive
 * deletion, the per-app mifi directory, and looking up screen density. The preference getters
 * return null or false when a key is absent.
 */
package com.xiaomi.jr.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

class Utils {
    private static final String TAG = "Utils";

    static void ensureNotOnMainThread() {
        // Compares the calling thread's Looper with the main Looper. A thread without a Looper
        // gets null and passes the check.
        Looper looper = Looper.myLooper();
        if (looper == Looper.getMainLooper()) {
            IllegalStateException exception = new IllegalStateException(
                    "calling this from main thread can lead to deaklock");
            Log.w(TAG, exception);
            throw exception;
        }
    }

    static byte[] readStreamAsBytes(InputStream inputStream) {
        ByteArrayOutputStream baos = readStreamAsBAOS(inputStream);
        return baos != null ? baos.toByteArray() : null;
    }

    /**
     * Reads in 4 KB chunks until read returns zero or less, so a 10000-byte stream takes reads of
     * 4096, 4096 and 1808 bytes. An IOException drops the partial data and returns null. The input
     * stream is not closed here.
     */
    private static ByteArrayOutputStream readStreamAsBAOS(InputStream inStream) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            byte[] temp = new byte[4096];
            int size;
            while ((size = inStream.read(temp)) > 0) {
                outStream.write(temp, 0, size);
            }
            return outStream;
        } catch (IOException e) {
            Log.e(TAG, "readStreamAsBAOS throws exception - " + e.toString());
            return null;
        } finally {
            try {
                outStream.close();
            } catch (IOException e) {
                Log.e(TAG, "readStreamAsBAOS throws exception - " + e.toString());
            }
        }
    }

    static void clearPreference(Context context, String pref) {
        SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear();
        // commit writes synchronously, so the cleared state is stored before MiFiClient writes the
        // new values.
        edit.commit();
    }

    static void removePreference(Context context, String pref, String key) {
        SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(key);
        edit.commit();
    }
    
    static void setPreference(Context context, String pref, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    static void setPreference(Context context, String pref, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }
    
    static String getPreferenceAsString(Context context, String pref, String key) {
        SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        // Returns null for an absent key, which MiFiClient treats as having no cached data.
        return preferences.getString(key, null);
    }

    static Boolean getPreferenceAsBoolean(Context context, String pref, String key) {
        SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    /**
     * Works depth-first: it deletes a file directly, recurses into each child of a directory, and
     * then removes the now-empty directory. A path that does not exist is neither a file nor a
     * directory and is ignored. Delete results are not checked.
     */
    static void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File subDirFiles[] = file.listFiles();
            if (subDirFiles == null || subDirFiles.length == 0) {
                file.delete();
            } else {
                for (File f : subDirFiles) {
                    deleteFile(f);
                }
                file.delete();
            }
        }
    }

    static String getMiFiDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "mifi";
    }

    static String getMiFiFilePath(Context context, String fileName) {
        String dirPath = getMiFiDirPath(context);
        File dir = new File(dirPath);
        // mkdir creates only the last level, under the directory getFilesDir returns. Its result
        // is ignored, so a directory that already exists causes no problem.
        dir.mkdir();

        return dirPath + File.separator + fileName;
    }

    static int getDensity(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Returns the raw dpi value, for example 320 for xhdpi, which composeIconUrl compares
        // against the DisplayMetrics constants.
        return displayMetrics.densityDpi;
    }
}
