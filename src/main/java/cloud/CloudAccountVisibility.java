package cloud;

import android.accounts.Account;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;

/**
 * Whether the account is visible to the service of a service id: a flag kept in the account's user
 * data, set once the user lets that service see the account.
 */
public class CloudAccountVisibility {
    private static final String KEY_PREFIX = "account_visible_";

    /** Makes the account visible to the service and tells whether it now is. */
    public static boolean setAccountVisible(AccountManagerHelper helper, Account account, String sid) {
        helper.setUserData(account, KEY_PREFIX + sid, String.valueOf(true));
        return isAccountVisible(helper, account, sid);
    }

    public static boolean isAccountVisible(AccountManagerHelper helper, Account account, String sid) {
        return String.valueOf(true).equals(helper.getUserData(account, KEY_PREFIX + sid));
    }
}
