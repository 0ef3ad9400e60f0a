package com.xiaomi.passport.utils;

import metrics.stats.StatTracker;

/**
 * Counts the steps of a sign-in, apart for sign-ins in the setup wizard.
 */
public abstract class PassportStatHelper {

    public static void statLoginCountEvent(String key, boolean onSetupGuide) {
        StatTracker.getInstance().track("login_count", key, "on_setup_guide", onSetupGuide);
    }
}
