/*
 * Stand-in for the maker's cloud SDK logger miui.cloud.log.XLogger (not served): formats each log
 * call into one line and hands it to a LogSender, which writes it where the app wants.
 */
package miui.cloud.log;

import android.util.Log;

public class XLogger {
    /** Where the lines go. */
    public interface LogSender {
        void send(int priority, String tag, String message);
    }

    private final LogSender mSender;

    public XLogger(LogSender sender) {
        mSender = sender;
    }

    public void log(int priority, String tag, String message, Throwable tr) {
        String line = message == null ? "" : message;
        if (tr != null) {
            line = line + '\n' + Log.getStackTraceString(tr);
        }
        mSender.send(priority, tag, line);
    }

    public void d(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public void i(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public void w(String tag, String message, Throwable tr) {
        log(Log.WARN, tag, message, tr);
    }

    public void e(String tag, String message, Throwable tr) {
        log(Log.ERROR, tag, message, tr);
    }
}
