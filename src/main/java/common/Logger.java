package common;

import android.util.Log;

/**
 * Static logging facade of the app. Every call goes to one {@link Printer}; until the application
 * sets its own through {@link #setPrinter}, messages go to android.util.Log.
 */
public class Logger {

    /**
     * Receives every message that passes through this facade.
     */
    public interface Printer {
        void log(String tag, Throwable tr);

        void log(String tag, String msg);

        void logRequest(RequestLog logEntry);

        void log(String tag, String msg, Throwable tr);
    }

    /**
     * One logged server request or response, as text.
     */
    public static class RequestLog {
        private final String mText;

        public RequestLog(String text) {
            mText = text;
        }

        @Override
        public String toString() {
            return mText;
        }
    }

    private static final Printer LOGCAT_PRINTER = new Printer() {
        @Override
        public void log(String tag, Throwable tr) {
            Log.w(tag, tr);
        }

        @Override
        public void log(String tag, String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        @Override
        public void logRequest(RequestLog logEntry) {
            Log.i("AccountRequest", String.valueOf(logEntry));
        }

        @Override
        public void log(String tag, String msg, Throwable tr) {
            Log.w(tag, msg, tr);
        }
    };

    private static volatile Printer sPrinter = LOGCAT_PRINTER;

    /**
     * A null printer sends messages to android.util.Log again.
     */
    public static void setPrinter(Printer printer) {
        sPrinter = printer == null ? LOGCAT_PRINTER : printer;
    }

    public static void logRequest(RequestLog logEntry) {
        sPrinter.logRequest(logEntry);
    }

    public static void log(String tag, String msg) {
        sPrinter.log(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        sPrinter.log(tag, msg, tr);
    }

    public static void log(String tag, Throwable tr) {
        sPrinter.log(tag, tr);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void i(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String tag, String msg) {
        log(tag, msg);
    }

    public static void logMessage(String tag, String msg) {
        log(tag, msg);
    }

    public static void w(String tag, String msg) {
        log(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(tag, msg, tr);
    }

    public static void w(String tag, Throwable tr) {
        log(tag, tr);
    }

    public static void warn(String tag, String msg) {
        log(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        log(tag, msg, tr);
    }

    public static void warn(String tag, Throwable tr) {
        log(tag, tr);
    }

    public static void e(String tag, String msg) {
        log(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(tag, msg, tr);
    }

    public static void e(String tag, Throwable tr) {
        log(tag, tr);
    }

    public static void error(String tag, String msg) {
        log(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        log(tag, msg, tr);
    }

    public static void error(String tag, Throwable tr) {
        log(tag, tr);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        log(tag, msg, tr);
    }

    public static void logError(String tag, Throwable tr) {
        log(tag, tr);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        log(tag, msg, tr);
    }

    public static void logException(String tag, Throwable tr) {
        log(tag, tr);
    }

    public static void logThrowable(String tag, Throwable tr) {
        log(tag, tr);
    }

    public static void logWithThrowable(String tag, String msg, Throwable tr) {
        log(tag, msg, tr);
    }

    public static void logWithCause(String tag, String msg, Throwable tr) {
        log(tag, msg, tr);
    }
}
