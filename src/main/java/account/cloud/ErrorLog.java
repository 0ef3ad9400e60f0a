package account.cloud;

import android.util.Log;

/**
 * The app's log in release builds. Lines go to the writer set by {@link #init}, or to
 * android.util.Log before that.
 */
public abstract class ErrorLog {

    /**
     * Takes one log line with its priority (an android.util.Log level).
     */
    public interface LogWriter {
        void write(int priority, String tag, String msg, Throwable tr);
    }

    private static volatile LogWriter sWriter;

    public static void init(LogWriter writer) {
        sWriter = writer;
    }

    public static void log(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void log(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void log(String tag, Throwable tr) {
        write(Log.ERROR, tag, null, tr);
    }

    public static void logError(String tag, Throwable tr) {
        log(tag, tr);
    }

    private static void write(int priority, String tag, String msg, Throwable tr) {
        LogWriter writer = sWriter;
        if (writer != null) {
            writer.write(priority, tag, msg, tr);
            return;
        }
        String line = msg == null ? "" : msg;
        if (tr != null) {
            line = line + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, line);
    }
}
