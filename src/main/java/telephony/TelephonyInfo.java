package telephony;

import android.content.Context;

import checker.CheckException;
import common.Logger;

/**
 * Reads a telephony field; a field that can't be read gives null.
 */
public abstract class TelephonyInfo {
    public static String get(Context context, TelephonyField field, String... params) {
        try {
            return field.checker.check(context, params);
        } catch (CheckException e) {
            Logger.info("TelephonyInfo", "no " + field + ": " + e.getMessage());
            return null;
        }
    }
}
