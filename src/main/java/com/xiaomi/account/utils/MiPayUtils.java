/*
 * Shows the Mi Pay entrance only on non-tablet devices that have the wallet package installed.
 */
package com.xiaomi.account.utils;

public class MiPayUtils {
    private static final String MI_PAY_PACKAGE_NAME = "com.mipay.wallet";

    private MiPayUtils() {
        // no ops
    }

    public static boolean needShowMiPayEntrance() {
        boolean canShowEntrance = !MiuiBuild.IS_TABLET;
        if (canShowEntrance) {
            canShowEntrance = SysHelper.isPackageInstalled(MI_PAY_PACKAGE_NAME);
        }
        return canShowEntrance;
    }
}
