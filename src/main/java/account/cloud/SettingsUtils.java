/*
 * Wraps reads and writes of Settings.Global and Settings.Secure so that no exception reaches the
 * caller: reads fall back to the given default, and writes fail silently. The string readers also
 * replace an empty stored value with the default. The int readers return the default only when the
 * setting is missing, cannot be parsed or the read throws.
 */
package account.cloud;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public abstract class SettingsUtils {

    public static int getGlobalInt(Context context, String name, int deflt) {
        try {
            return Settings.Global.getInt(context.getContentResolver(), name, deflt);
        } catch (Exception e) {
            return deflt;
        }
    }

    public static String getGlobalString(Context context, String name, String deflt) {
        String value;
        try {
            value = Settings.Global.getString(context.getContentResolver(), name);
            // An empty string counts as missing, so a setting stored as "" with deflt "off"
            // returns "off".
            if (TextUtils.isEmpty(value)) {
                value = deflt;
            }
        } catch (Exception e) {
            value = deflt;
        }
        return value;
    }

    public static int getSecureInt(Context context, String name, int deflt) {
        try {
            return Settings.Secure.getInt(context.getContentResolver(), name, deflt);
        } catch (Exception e) {
            return deflt;
        }
    }

    public static String getSecureString(Context context, String name, String deflt) {
        String value;
        try {
            value = Settings.Secure.getString(context.getContentResolver(), name);
            if (TextUtils.isEmpty(value)) {
                value = deflt;
            }
        } catch (Exception e) {
            value = deflt;
        }
        return value;
    }

    public static void putGlobalInt(Context context, String key, int value) {
        try {
            // Writes need the matching settings permission; without it the SecurityException is
            // swallowed and the setting stays unchanged.
            Settings.Global.putInt(context.getContentResolver(), key, value);
        } catch (Exception ignored) {
        }
    }

    public static void putGlobalString(Context context, String key, String value) {
        try {
            Settings.Global.putString(context.getContentResolver(), key, value);
        } catch (Exception ignored) {
        }
    }

    public static void putSecureInt(Context context, String key, int value) {
        try {
            Settings.Secure.putInt(context.getContentResolver(), key, value);
        } catch (Exception ignored) {
        }
    }
}
