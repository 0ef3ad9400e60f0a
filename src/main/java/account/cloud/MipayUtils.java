/*
 * Reports whether the wallet package is available, and returns false on tablets without checking.
 */
package account.cloud;

public abstract class MipayUtils {
    public static boolean isMipayAvailable() {
        if (BuildInfo.isTablet) {
            return false;
        }

		return IntentUtils.isPackageAvailable("com.mipay.wallet");
    }
}
