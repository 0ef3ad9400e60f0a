/*
 * Checks cellular state and returns the result as a "true" or "false" string. With no parameters
 * it reports whether the active network is mobile. With a subscription ID as the first parameter,
 * it reports whether mobile data is on for that subscription and whether that subscription is the
 * default for data.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import checker.CheckException;
import checker.PermissionChecker;
import reflection.ReflectionUtils;
import checker.StateChecker;

public class NetworkStateChecker implements StateChecker {

    public static boolean isMobileNetwork(Context ctx) throws CheckException {
        // Throws before touching ConnectivityManager when the permission check fails.
        if (!PermissionChecker.hasPermission(ctx)) {
            throw new CheckException("has no permission");
        }
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        // No active network counts as not mobile.
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isDataEnabled(Context context, int subId) {
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Object retObj = ReflectionUtils.invoke(mgr, "getDataEnabled", subId);
        // getDataEnabled is called through reflection, and a null result is treated as disabled.
        if (null == retObj) {
            return false;
        }
        boolean dataEnabled = (boolean) retObj;
        // Both conditions must hold: data is enabled on subId, and subId is the default data
        // subscription.
        return dataEnabled && SubscriptionManager.getDefaultDataSubscriptionId() == subId;
    }

    @Override
    public String check(Context context, String... params) throws CheckException {
        if (params == null || params.length == 0) {
            return String.valueOf(isMobileNetwork(context));
        } else {
            int subId;
            try {
                // Only the first parameter is read. For example, "2" checks subscription 2, while
                // "abc" raises NumberFormatException, which is rethrown as CheckException.
                subId = Integer.parseInt(params[0]);
            } catch (NumberFormatException e) {
                throw new CheckException(e);
            }
            return String.valueOf(isDataEnabled(context, subId));
        }
    }
}
