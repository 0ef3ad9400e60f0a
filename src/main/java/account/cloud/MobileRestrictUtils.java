/*
 * Asks the extended network provider whether mobile data is restricted for this package, logs the
 * answer, and returns false when the call throws.
 */
package account.cloud;

import android.content.Context;

import common.Logger;

import miui.provider.ExtraNetwork;

abstract class MobileRestrictUtils {

    /**
     * 移动数据受限。
     * 受限 - true。
     */
    static boolean isMobileRestricted(Context context) {
        try {
            boolean mobileResitriced = ExtraNetwork.isMobileRestrict(context, context.getPackageName());
            Logger.info("MiuiNetworkPolicyContro", "mobileResitriced=" + mobileResitriced);

            if (mobileResitriced) {
                return true;
            }
        } catch (Throwable t) {
            // Catching Throwable also covers errors such as a class missing at runtime, and all of
            // these give false.
            Logger.error("MiuiNetworkPolicyContro", "MobileNetworkRestrictUtils", t);
        }

        return false;
    }
}
