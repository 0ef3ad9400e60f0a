/*
 * Wraps android.util.Log so that messages are formatted with String.format and filtered by a
 * minimum priority. init keeps the application context and registers a ContentObserver on the
 * Settings.System entry named by KEY. When that entry changes, the observer re-reads it on the
 * main thread and turns the level name into sLogLevel. registerLogSettingObserver also reads the
 * entry once through sContext, so init has to run first or requireNonNull throws. Turning debug on
 * with debugEnabled skips the level filter entirely.
 */
package com.xiaomi.continuity.netbus.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.IllegalFormatException;
import java.util.Objects;

@Keep
public final class Log {
    /**
     * Settings.System entry whose value is a level name such as "debug". It is also compared with
     * the last path segment of a changed URI.
     */
    private static final String KEY = "com.xiaomi.continuity.log";
    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    /**
     * When true, printLog prints every priority from VERBOSE to ERROR, whatever sLogLevel is.
     */
    private static boolean sIsDebug = false;

    /**
     * Lowest priority printed when debug is off. With the INFO default, DEBUG and VERBOSE are
     * dropped until the setting lowers it.
     */
    private static int sLogLevel = android.util.Log.INFO;

    @SuppressLint("StaticFieldLeak")
    private static LogSettingContentObserver sLogSettingContentObserver;
    private static LogSettingObserver sLogSettingObserver;
    private static LogCallback sLogCallback;

    private Log() {
        // do nothing
    }

    /**
     * 打印error日志
     */
    public static void e(String tag, String msg, Object... args) {
        // Passing an explicit null picks the Throwable overload, because Throwable is more
        // specific than Object, so args stay the format arguments.
        e(tag, msg, null, args);
    }

    /**
     * 打印error日志
     */
    public static void e(String tag, String msg, Throwable tr, Object... args) {
        printLog(android.util.Log.ERROR, tag, tr, msg, args);
    }

    /**
     * 打印warn日志
     */
    public static void w(String tag, String msg, Object... args) {
        printLog(android.util.Log.WARN, tag, null, msg, args);
    }

    /**
     * 打印warn日志
     */
    public static void w(String tag, Throwable tr) {
        // The format is null, so formatString returns "" and only the throwable's stack trace is
        // logged, at WARN.
        printLog(android.util.Log.WARN, tag, tr, null);
    }

    /**
     * 打印info日志
     */
    public static void i(String tag, String msg, Object... args) {
        printLog(android.util.Log.INFO, tag, null, msg, args);
    }

    /**
     * 打印debug日志
     */
    public static void d(String tag, String msg, Object... args) {
        printLog(android.util.Log.DEBUG, tag, null, msg, args);
    }

    /**
     * 打印verbose日志
     */
    public static void v(String tag, String msg, Object... args) {
        printLog(android.util.Log.VERBOSE, tag, null, msg, args);
    }

    /**
     * Storing the application context keeps the static field from holding on to an activity.
     */
    public static void init(Context context) {
        Objects.requireNonNull(context);
        sContext = context.getApplicationContext();
        registerSettingsObserver(sContext);
    }

    public static void unInit(Context context) {
        Objects.requireNonNull(context);
        unRegisterSettingsObserver(context);
    }

    /**
     * 设置是否开启debug
     */
    public static void debugEnabled(boolean isDebug) {
        sIsDebug = isDebug;
    }

    /**
     * 检查是否是debug模式
     */
    public static boolean isDebug() {
        return sIsDebug;
    }

    public static void registerLogCallback(LogCallback logCallback) {
    }

    /**
     * Drops a message below sLogLevel unless debug is on. For example, with sLogLevel WARN (5) an
     * i() call (INFO, 4) prints nothing. A priority outside VERBOSE..ERROR, such as ASSERT (7),
     * passes the filter but matches no case, so nothing is printed.
     */
    public static void printLog(int priority, String tag, Throwable tr, String format,
            Object... args) {
        if (!sIsDebug && priority < sLogLevel) {
            return;
        }

        if (tag == null) {
            tag = "";
        }

        String message = formatString(format, args);
        switch (priority) {
            case android.util.Log.VERBOSE:
                if (tr != null) {
                    android.util.Log.v(tag, message, tr);
                } else {
                    android.util.Log.v(tag, message);
                }
                break;
            case android.util.Log.DEBUG:
                if (tr != null) {
                    android.util.Log.d(tag, message, tr);
                } else {
                    android.util.Log.d(tag, message);
                }
                break;
            case android.util.Log.INFO:
                if (tr != null) {
                    android.util.Log.i(tag, message, tr);
                } else {
                    android.util.Log.i(tag, message);
                }
                break;
            case android.util.Log.WARN:
                if (tr != null) {
                    android.util.Log.w(tag, message, tr);
                } else {
                    android.util.Log.w(tag, message);
                }
                break;
            case android.util.Log.ERROR:
                if (tr != null) {
                    android.util.Log.e(tag, message, tr);
                } else {
                    android.util.Log.e(tag, message);
                }
                break;
        }
    }

    /**
     * Maps level names without regard to case, so "Warn" gives WARN. Null, empty or unknown names
     * such as "trace" fall back to INFO.
     */
    private static int toLogLevel(String level) {
        if (TextUtils.isEmpty(level)) {
            return android.util.Log.INFO;
        }
        switch (level.toLowerCase()) {
            case "verbose":
                return android.util.Log.VERBOSE;
            case "debug":
                return android.util.Log.DEBUG;
            case "info":
                return android.util.Log.INFO;
            case "warn":
                return android.util.Log.WARN;
            case "error":
                return android.util.Log.ERROR;
        }
        return android.util.Log.INFO;
    }

    /**
     * Creates the shared observer once. With notifyForDescendants false, only changes to the exact
     * setting URI are delivered.
     */
    private static void registerSettingsObserver(Context context) {
        if (sLogSettingContentObserver == null) {
            sLogSettingContentObserver = new LogSettingContentObserver(context);
        }
        context.getContentResolver()
                .registerContentObserver(Settings.System.getUriFor(KEY), false,
                        sLogSettingContentObserver);
    }

    /**
     * Clears the field after unregistering so that the next init builds and registers a new
     * observer.
     */
    private static void unRegisterSettingsObserver(Context context) {
        if (sLogSettingContentObserver != null) {
            context.getContentResolver()
                    .unregisterContentObserver(sLogSettingContentObserver);
            sLogSettingContentObserver = null;
        }
    }

    private static String getSystemSetting(Context context, String key) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(key);
        return Settings.System.getString(context.getContentResolver(), key);
    }

    /**
     * Returns "" for a null pattern and the pattern unchanged when there are no args. A malformed
     * pattern or mismatched argument also returns the raw pattern: "%d" with "x" throws
     * IllegalFormatConversionException, and "%d" is returned.
     */
    private static String formatString(String msg, Object... args) {
        if (msg == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (IllegalFormatException e) {
            // do nothing
        }
        return msg;
    }

    /***** LogSettingObserver */
    public interface LogSettingObserver {
    }

    /**
     * A null observer returns before the setting is read. Otherwise the current value is applied
     * once, if it is non-empty, and then the observer is stored.
     */
    public static void registerLogSettingObserver(LogSettingObserver observer) {
        if (observer == null) {
            return;
        }
        String logStatus = getSystemSetting(sContext, KEY);
        if (!TextUtils.isEmpty(logStatus)) {
            sLogLevel = toLogLevel(logStatus);
        }
        sLogSettingObserver = observer;
    }

    /***** LogCallback */
    public interface LogCallback {
    }

    static LogSettingObserver getLogSettingObserver() {
        return sLogSettingObserver;
    }

    /**
     * Package-private accessors used by the nested LogSettingContentObserver to reach the private
     * state and helpers.
     */
    static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    static int parseLogLevel(String logStatus) {
        return toLogLevel(logStatus);
    }

    static String readSystemSetting(Context context, String key) {
        return getSystemSetting(context, key);
    }

    /**
     * Built on a Handler for the main looper, so onChange runs on the main thread.
     */
    public static class LogSettingContentObserver extends ContentObserver {
        private final Context context;

        public LogSettingContentObserver(Context context) {
            super(new Handler(Looper.getMainLooper()));
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // The URI from Settings.System.getUriFor(KEY) ends in KEY, so this check ignores other
            // URIs. An empty or cleared value leaves the current level as it is; it does not go
            // back to INFO.
            String lastSegment = uri.getLastPathSegment();
            if (lastSegment != null && lastSegment.equals(KEY)) {
                String levelStatus = Log.readSystemSetting(context, lastSegment);
                if (!TextUtils.isEmpty(levelStatus)) {
                    Log.setLogLevel(Log.parseLogLevel(levelStatus));
                    Log.getLogSettingObserver();
                }
            }
        }
    }

    /**
     * Frame [1] of a fresh Throwable's stack trace is the method that called printMethod, so a
     * call from onCreate logs "onCreate()" at DEBUG. Because debug is on, the level filter does
     * not suppress it.
     */
    public static void printMethod(String tag) {
        if (isDebug()) {
            d(tag, new Throwable().getStackTrace()[1].getMethodName() + "()");
        }
    }
}
