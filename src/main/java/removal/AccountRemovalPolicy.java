package removal;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.accountmanager.AccountResult;

/**
 * The Xiaomi account leaves AccountManager only through the app's own logout: the authenticator allows a
 * removal only while the app has switched it on for that account with apply(..., true).
 */
public abstract class AccountRemovalPolicy {
    private static final String KEY_REMOVAL_ALLOWED = "account_removal_allowed";

    public static void apply(Context context, Account account, boolean allowed) {
        AccountManagerHelper.getInstance(context).setUserData(account, KEY_REMOVAL_ALLOWED,
                allowed ? String.valueOf(true) : null);
    }

    public static boolean isRemovalAllowed(Context context, Account account) {
        return TextUtils.equals(String.valueOf(true),
                AccountManagerHelper.getInstance(context).getUserData(account, KEY_REMOVAL_ALLOWED));
    }

    /** Whether account is the signed-in Xiaomi account, the only one the app may remove. */
    public static boolean canRemove(Context context, Account account) {
        Account current = AccountManagerHelper.getInstance(context).getXiaomiAccount();
        return account != null && account.equals(current);
    }

    /** Removes the signed-in account from AccountManager; false when there is none or it stayed. */
    public static boolean removeAccount(Context context) {
        AccountManagerHelper helper = AccountManagerHelper.getInstance(context);
        Account account = helper.getXiaomiAccount();
        if (account == null) {
            return false;
        }
        apply(context, account, true);
        boolean removed = false;
        try {
            AccountResult result = helper.removeAccount(null, null, null);
            removed = ((Bundle) result.getResult()).getBoolean("booleanResult");
        } catch (Exception e) {
            removed = false;
        }
        if (!removed) {
            apply(context, account, false);
        }
        return removed;
    }
}
