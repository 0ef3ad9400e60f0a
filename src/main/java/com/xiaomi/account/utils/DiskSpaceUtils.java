/*
 * Checks free space on the filesystem holding the app's "app_webview" data directory before a web
 * view loads. It throws a checked exception when the space is not above a fixed byte threshold.
 */
package com.xiaomi.account.utils;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStatVfs;

import java.io.File;

import miui.cloud.common.XLogger;

public class DiskSpaceUtils {
    /**
     * Compared against free bytes, so this is 10485760 bytes (10 MiB).
     */
    private static final long WEB_VIEW_LOAD_BASE_WARNING_LIMIT = 10485760;

    public static void checkWebViewLoadSpaceOrThrow(Context context) throws NoEnoughSpaceException {
        boolean hasEnoughCacheSpace = acquireInnerSpace(context, WEB_VIEW_LOAD_BASE_WARNING_LIMIT, "app_webview");
        if (!hasEnoughCacheSpace) {
            throw new NoEnoughSpaceException("don't have enough space");
        }
    }

    private static boolean acquireInnerSpace(Context context, long requiredSpace, String dir) {
        File appWebView = new File(context.getDataDir(), dir);
        // Creates the directory first so statvfs has a path to query; the mkdirs result is
        // ignored.
        appWebView.mkdirs();

        try {
            StructStatVfs stat = Os.statvfs(appWebView.getPath());
            // Free bytes are the fragment size times the blocks free to unprivileged callers, and
            // the check is strict. For example 4096 × 2560 = 10485760 is not greater than the
            // limit, so the result is false.
            return requiredSpace < stat.f_frsize * stat.f_bavail;
        } catch (ErrnoException e) {
            XLogger.logw("stat cache failed. ", e);
        }
        // A failed statvfs counts as not enough space, so the caller throws.
        return false;
    }

    public static class NoEnoughSpaceException extends Exception {
        public NoEnoughSpaceException(String message) {
            super(message);
        }
    }

}
