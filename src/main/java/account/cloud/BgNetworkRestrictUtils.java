/*
 * Reads this app's uid network policy from the platform policy manager and treats a value of
 * exactly 1 as background-restricted.
 */
package account.cloud;

import android.content.Context;
import android.net.NetworkPolicyManager;
import android.os.Process;

import common.Logger;

abstract class BgNetworkRestrictUtils {

    /**
     * 后台联网受限。
     * 受限 - true。
     */
    static boolean isBackgroundRestricted(Context context) {
        try {
            int policy = NetworkPolicyManager.from(context).getUidPolicy(Process.myUid());
            Logger.info("MiuiNetworkPolicyContro", String.format("networkpolicy=%d", policy));
            return policy == 1;
        } catch (Throwable t) {
            Logger.error("MiuiNetworkPolicyContro", "BgNetworkRestrictUtils", t);
            return false;
        }
    }
}
