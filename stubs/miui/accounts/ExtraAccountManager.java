/*
 * Stand-in for the maker's system API miui.accounts.ExtraAccountManager (not served): finds the
 * account of type "com.xiaomi" in the platform AccountManager.
 */
package miui.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class ExtraAccountManager {
    public static final String XIAOMI_ACCOUNT_TYPE = "com.xiaomi";

    /** The signed-in account of this type, or null when there is none. */
    public static Account getXiaomiAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(XIAOMI_ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }
}
