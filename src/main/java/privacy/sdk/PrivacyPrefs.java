/*
 * Stores and reads long values in one private SharedPreferences file, opened on first use and kept
 * in a static field; subclasses call the protected helpers, and writes commit synchronously.
 */
package privacy.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrivacyPrefs {
    /**
     * Set once; later Context arguments never reopen it.
     */
    private static SharedPreferences prefs;

    protected static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    // Lazily opens the SDK's shared preferences file.
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("privacy_sdk", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    protected static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    protected static void clearAll(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Removes every key in the file, not only ones written through putLong.
        editor.clear();
        editor.commit();
    }
}
