/*
 * Static logging facade that forwards each level call to a replaceable Logger, which starts as a
 * nested implementation writing through android.util.Log. Every public method first asks isCanLog,
 * so the default logger stays silent until setDebug(true), while a logger installed through
 * setLogger gets every call whatever the debug flag says. The two static fields are process-wide
 * state, so setLogger and setDebug affect all later calls from any caller.
 */
package com.xiaomi.fido2sdk.utils;

import android.util.Log;

public class FidoLogger {

    /**
     * Begins as the default Log-backed logger and changes only when setLogger receives a non-null
     * argument.
     */
    private static Logger sLogger = new DefLogger();
    /**
     * Gates only the default logger; false at start, so nothing is written until a caller turns it
     * on.
     */
    private static boolean sDebug = false;

    /**
     * Each level method has the same shape: check isCanLog, then hand the same arguments to the
     * current logger.
     */
    public static void d(String tag, String msg) {
        if (isCanLog()) {
            sLogger.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isCanLog()) {
            sLogger.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isCanLog()) {
            sLogger.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isCanLog()) {
            sLogger.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isCanLog()) {
            sLogger.w(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isCanLog()) {
            sLogger.d(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isCanLog()) {
            sLogger.e(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (isCanLog()) {
            sLogger.i(tag, msg, tr);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (isCanLog()) {
            sLogger.v(tag, msg, tr);
        }
    }

    /**
     * This overload takes a throwable with no message, matching Log.w(String, Throwable).
     */
    public static void w(String tag, Throwable tr) {
        if (isCanLog()) {
            sLogger.w(tag, tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isCanLog()) {
            sLogger.w(tag, msg, tr);
        }
    }

    private static boolean isCanLog() {
        // With a custom logger this is true regardless of sDebug; with the default logger it
        // equals sDebug. For example, setDebug(false) after setLogger(custom) still logs.
        return !(sLogger instanceof DefLogger) || sDebug;
    }

    /**
     * set whether log output
     */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * if not set, use default Logger
     */
    public static void setLogger(Logger logger) {
        // A null argument is ignored and the current logger stays; since the default class is
        // private, callers cannot restore it once it has been replaced.
        if (logger == null)
            return;
        sLogger = logger;
    }

    /**
     * Maps each interface method one-to-one onto the android.util.Log call with the same letter
     * and argument list.
     */
    private static class DefLogger implements Logger {

        @Override
        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void v(String tag, String msg) {
            Log.v(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void d(String tag, String msg, Throwable tr) {
            Log.d(tag, msg, tr);
        }

        @Override
        public void e(String tag, String msg, Throwable tr) {
            Log.e(tag, msg, tr);
        }

        @Override
        public void i(String tag, String msg, Throwable tr) {
            Log.i(tag, msg, tr);
        }

        @Override
        public void v(String tag, String msg, Throwable tr) {
            Log.v(tag, msg, tr);
        }

        @Override
        public void w(String tag, Throwable tr) {
            Log.w(tag, tr);
        }

        @Override
        public void w(String tag, String msg, Throwable tr) {
            Log.w(tag, msg, tr);
        }

    }

    /**
     * Contract for a custom logger; an installed implementation receives every call with no debug
     * filtering, so any suppression is its own job.
     */
    public interface Logger {

        void d(String tag, String msg);

        void e(String tag, String msg);

        void i(String tag, String msg);

        void v(String tag, String msg);

        void w(String tag, String msg);

        void d(String tag, String msg, Throwable tr);

        void e(String tag, String msg, Throwable tr);

        void i(String tag, String msg, Throwable tr);

        void v(String tag, String msg, Throwable tr);

        void w(String tag, Throwable tr);

        void w(String tag, String msg, Throwable tr);
    }

}
