package p7;

import common.Logger;

/**
 * The push wrapper's log: info lines, error lines, and a secret shortened for the log.
 */
public final class FcmLog {
    private static final String TAG = "MiFCM";

    private FcmLog() {
    }

    public static void info(String msg) {
        Logger.info(TAG, msg);
    }

    public static void error(String msg) {
        Logger.error(TAG, msg);
    }

    /** Keeps only the first visibleChars characters of a secret, e.g. "abcdef", 3 gives "abc***". */
    public static String maskSecret(String secret, int visibleChars) {
        if (secret == null || secret.length() <= visibleChars) {
            return secret;
        }
        return secret.substring(0, visibleChars) + "***";
    }
}
