/*
 * Gates network access on user agreement through one shared checker instance, which is also
 * registered with HttpRequest. The checker passes at once while the static switch is on. Otherwise
 * it passes only when an account exists or the agreement was accepted, and it then saves the
 * agreement as accepted.
 */
package account.cloud;

import android.accounts.Account;
import android.app.Application;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import e7.HttpRequest;
import f7.CtaChecker;
import common.Logger;

public abstract class NetworkEnableHelper {
    /**
     * Starts true, so the checker passes until setNetworkEnabled(false) is called.
     */
    private static boolean networkEnabled = true;
    private static final CtaChecker ctaChecker = new CtaChecker() {
        @Override
        public boolean check() {
            if (networkEnabled) {
                return true;
            }
            //获取当前应用程序上下文和账户信息
            Application application = AppContextHolder.getApplication();
            Account account = AccountManagerHelper.getInstance(application).getAccount();
           //检查是否已经同意了用户协议(CTA)
            boolean ctaAccepted = UserAgreementRequester.isUserAgreed(application);
            if (account == null && !ctaAccepted) {
                return false;
            }
            Logger.info("NetworkUtils", "isCTANetworkEnable>>>account exists: " + (account != null) + ", CTA accepted by privacy center: " + ctaAccepted);
            // Saves true whichever condition let the check through, so an existing account alone
            // is also recorded as acceptance.
            UserAgreementRequester.saveUserAgreement(application, true);
            return true;
        }
    };

    public static void registerCtaChecker() {
        HttpRequest.addChecker(ctaChecker);
    }

    public static boolean isNetworkEnabled() {
        return ctaChecker.check();
    }

    public static void setNetworkEnabled(boolean enabled) {
        Logger.info("NetworkUtils", "setNetWorkEnable>>>enable=" + enabled);
        networkEnabled = enabled;
    }
}
