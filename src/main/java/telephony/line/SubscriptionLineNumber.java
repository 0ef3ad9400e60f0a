/*
 * Looks up the phone number for a subscription id. It first calls a vendor telephony class by
 * reflection, then falls back to the platform TelephonyManager. Any exception on the reflective
 * path is swallowed so that the fallback still runs.
 */
package telephony.line;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import reflection.ReflectionUtils;

public abstract class SubscriptionLineNumber {
    public static String getLineNumber(Context context, int id) {
        try {
            // Ask MIUI's TelephonyManager by reflection first, then fall back to the framework one
            Object ret = ReflectionUtils.invoke(
                ReflectionUtils.invokeStatic("miui.telephony.TelephonyManager", "getDefault", null),
                "getLine1NumberForSubscription", id);
            // A result that is not a String, or is empty, falls through to the platform lookup.
            if (ret instanceof String && !TextUtils.isEmpty((String) ret))
                return (String) ret;
        } catch (Exception e) {
        }

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number can return null or an empty string, which LineNumberProvider rejects.
        return tm.createForSubscriptionId(id).getLine1Number();
    }
}
