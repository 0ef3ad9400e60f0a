package utils;

import android.content.Context;
import android.util.Log;

import account.cloud.ErrorLog;

import miui.cloud.log.XLogger;

/**
 * Builds the logger chain of release builds: ErrorLog writes through an XLogger, whose sender
 * puts each line in the platform log.
 */
public abstract class LogInitializer {

    public static XLogger.LogSender createLogSender() {
        return new XLogger.LogSender() {
            @Override
            public void send(int priority, String tag, String message) {
                Log.println(priority, tag, message);
            }
        };
    }

    public static XLogger createXLogger(Context context, XLogger.LogSender sender) {
        return new XLogger(sender);
    }

    public static ErrorLog.LogWriter toLogWriter(final XLogger xLogger) {
        return new ErrorLog.LogWriter() {
            @Override
            public void write(int priority, String tag, String msg, Throwable tr) {
                xLogger.log(priority, tag, msg, tr);
            }
        };
    }
}
