package f8;

import android.text.TextUtils;

import metrics.stats.StatTracker;

/**
 * Counts the openings of the sign-in and registration flow, by the page or app that opened it
 * ("None" when unknown).
 */
public abstract class AccountRegReporter {

    public static void report(String source) {
        StatTracker.getInstance().track("view", "account_reg", "source", TextUtils.isEmpty(source) ? "None" : source);
    }
}
