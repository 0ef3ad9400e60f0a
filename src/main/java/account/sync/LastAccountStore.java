package account.sync;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Remembers the account that was signed in when it was last asked, so a caller can tell whether
 * the signed-in account has changed since.
 */
public class LastAccountStore {
    private static final String PREF_FILE = "last_account";
    private static final String KEY_NAME = "name";
    private static final String KEY_TYPE = "type";

    /** Returns the account remembered before this call (null if none) and remembers the current one. */
    public static synchronized Account getLastAccount(Context context, Account currAccount) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String name = prefs.getString(KEY_NAME, null);
        String type = prefs.getString(KEY_TYPE, null);
        if (currAccount != null) {
            prefs.edit().putString(KEY_NAME, currAccount.name).putString(KEY_TYPE, currAccount.type).apply();
        }
        return TextUtils.isEmpty(name) || TextUtils.isEmpty(type) ? null : new Account(name, type);
    }

    /** A first sign-in (no last account) counts as the same account. */
    public static boolean isSameAccount(Account currAccount, Account lastAccount) {
        return lastAccount == null || lastAccount.equals(currAccount);
    }
}
