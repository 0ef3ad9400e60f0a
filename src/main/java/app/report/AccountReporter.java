/*
 * Wraps the StatTracker singleton for account statistics. initReporting chooses an upload channel,
 * initializes the tracker with common parameters, sends one startup event and installs a crash
 * handler that reports the error before handing it on; start and flush pass straight through to
 * the tracker instance.
 */
package app.report;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import account.cloud.BuildInfo;
import account.cloud.ErrorReporter;
import metrics.stats.StatTracker;

public abstract class AccountReporter {

    public static void flush() {
        StatTracker.getInstance().flush();
    }

    public static void start(Context context) {
        StatTracker statTracker = StatTracker.getInstance();
        statTracker.start(context);
    }


    public static void initReporting(Context context) {
        StatTracker.Channel channel;
        // International builds use ONETRACK only when the default locale's country is RU and
        // PUBSUB otherwise; every other build uses ONETRACK.
        if (BuildInfo.isInternationalBuild) {
            if ("RU".equals(Locale.getDefault().getCountry())) {
                channel = StatTracker.Channel.ONETRACK;
            } else {
                channel = StatTracker.Channel.PUBSUB;
            }
        } else {
            channel = StatTracker.Channel.ONETRACK;
        }
        StatTracker.init(context, channel, BuildInfo.isInternationalBuild, false);
        Map<String, String> map = new HashMap<>();
        map.put("biz_src", "systemAccount");
        // Common parameters are set after init, so every later event carries biz_src.
        StatTracker.setCommonParams(map);
        StatTracker.getInstance().trackEvent("report", "593.0.0.0.34481", new HashMap<>());
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            // Initialized when the handler object is created, before
            // setDefaultUncaughtExceptionHandler replaces it, so this holds the handler that was
            // installed earlier.
            private Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                ErrorReporter.reportError("UncaughtExceptionHandler", e);
                e.printStackTrace(System.err);
                // Forwarding lets the earlier handler still run after the error has been reported
                // and printed.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });
    }

}
