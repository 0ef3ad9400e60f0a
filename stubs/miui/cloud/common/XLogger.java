/*
 * Stand-in for the maker's cloud SDK logger miui.cloud.common.XLogger (not served). Each call is
 * one line in the platform log under the tag "XLogger": the arguments joined by spaces, a
 * Throwable with its stack trace. error(tag, format, args) formats with String.format.
 */
package miui.cloud.common;

import android.util.Log;

public class XLogger {
    private static final String TAG = "XLogger";

    public static void logi(Object... args) {
        Log.i(TAG, join(args), throwable(args));
    }

    public static void logd(Object... args) {
        Log.d(TAG, join(args), throwable(args));
    }

    public static void logw(Object... args) {
        Log.w(TAG, join(args), throwable(args));
    }

    public static void loge(Object... args) {
        Log.e(TAG, join(args), throwable(args));
    }

    public static void error(String tag, String format, Object... args) {
        String message;
        try {
            message = args.length == 0 ? format : String.format(format, args);
        } catch (RuntimeException e) {
            message = format;
        }
        Log.e(TAG, tag + " " + message, throwable(args));
    }

    private static String join(Object[] args) {
        StringBuilder builder = new StringBuilder();
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(arg);
        }
        return builder.toString();
    }

    private static Throwable throwable(Object[] args) {
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                return (Throwable) arg;
            }
        }
        return null;
    }
}
