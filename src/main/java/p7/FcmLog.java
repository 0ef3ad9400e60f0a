package p7;

import common.Logger;

/**
 * The push wrapper's log: info lines, error lines, and a secret shortened for the log.
 */
public final class a_2 {
    private static final String TAG = "MiFCM";

    private a_2() {
    }

    public static void b(String msg) {
        Logger.info(TAG, msg);
    }

    public static void c(String msg) {
        Logger.error(TAG, msg);
    }

    /** Keeps only the first visibleChars characters of a secret, e.g. "abcdef", 3 gives "abc***". */
    public static String e(String secret, int visibleChars) {
        if (secret == null || secret.length() <= visibleChars) {
            return secret;
        }
        return secret.substring(0, visibleChars) + "***";
    }
}
