/*
 * Stand-in for the maker's UI library class miuix.util.Log (not served): its "full" logger writes
 * every level to the platform log.
 */
package miuix.util;

import android.content.Context;

public class Log {
    private static final Logger sFullLogger = new Logger();

    public static Logger getFullLogger(Context context) {
        return sFullLogger;
    }

    public static class Logger {
        public void verbose(String tag, String message) {
            android.util.Log.v(tag, message);
        }

        public void verbose(String tag, String message, Throwable tr) {
            android.util.Log.v(tag, message, tr);
        }

        public void debug(String tag, String message) {
            android.util.Log.d(tag, message);
        }

        public void debug(String tag, String message, Throwable tr) {
            android.util.Log.d(tag, message, tr);
        }

        public void info(String tag, String message) {
            android.util.Log.i(tag, message);
        }

        public void info(String tag, String message, Throwable tr) {
            android.util.Log.i(tag, message, tr);
        }

        public void warn(String tag, String message) {
            android.util.Log.w(tag, message);
        }

        public void warn(String tag, String message, Throwable tr) {
            android.util.Log.w(tag, message, tr);
        }

        public void error(String tag, String message) {
            android.util.Log.e(tag, message);
        }

        public void error(String tag, String message, Throwable tr) {
            android.util.Log.e(tag, message, tr);
        }
    }
}
