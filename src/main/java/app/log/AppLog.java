package app.log;

import common.Logger;

/**
 * Static log calls of the app's stats and perf records; calls without a tag use {@link LogConstants#jobTag}.
 */
public class AppLog {

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }

    public static void warn(String msg) {
        Logger.warn(LogConstants.jobTag, msg);
    }

    public static void printError(Throwable tr) {
        Logger.error(LogConstants.jobTag, tr);
    }
}
