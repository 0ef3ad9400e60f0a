/*
 * Reads and writes per-account user data on the current account of AccountManagerHelper, obtained
 * from the application context. Every path tolerates a missing account: writes are skipped and
 * logged, single reads return null, and map reads return an empty map.
 */
package account.cloud;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import common.Logger;

public abstract class XiaomiAccountManagerHelper {
    /**
     * A null account is logged together with the key and value, and nothing is written.
     */
    public static void setUserDataForAccount(AccountManagerHelper am, Account account, String key, String value) {
        if (account == null) {
            Logger.logMessage("XiaomiAccountManagerHelper", "setUserData>>>am|account is empty, key=" + key + "   value=" + value);
        } else {
            am.setUserData(account, key, value);
        }
    }

    public static void setUserData(Context context, String key, String value) {
        AccountManagerHelper am = AccountManagerHelper.getInstance(context.getApplicationContext());
        setUserDataForAccount(am, am.getAccount(), key, value);
    }

    /**
     * Looks up the account once and reuses it for every entry, so all pairs go to the same
     * account; an empty map writes nothing.
     */
    public static void setUserDataMap(Context context, Map<String, String> dataMap) {
        AccountManagerHelper am = AccountManagerHelper.getInstance(context.getApplicationContext());
        Account account = am.getAccount();
        if (account == null) {
            Logger.logMessage("XiaomiAccountManagerHelper", "setUserData>>>am|account is empty, dataMap:" + dataMap);
        } else {
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                setUserDataForAccount(am, account, entry.getKey(), entry.getValue());
            }
        }
    }

    public static String getUserDataForAccount(AccountManagerHelper am, Account account, String key) {
        if (account == null) {
            Logger.logMessage("XiaomiAccountManagerHelper", "getUserData>>>am|account is empty, key=" + key);
            return null;
        } else {
            return am.getUserData(account, key);
        }

    }

    public static String getUserData(Context context, String key) {
        AccountManagerHelper am = AccountManagerHelper.getInstance(context.getApplicationContext());
        return getUserDataForAccount(am, am.getAccount(), key);
    }

    /**
     * With an account present, the result has one entry per requested key, holding whatever
     * getUserData returns; duplicate keys collapse into one entry. Example: keys (a, b, a) yield a
     * map with keys a and b.
     */
    public static Map<String, String> getUserDataMap(Context context, String... keys) {
        Map<String, String> result = new HashMap<>();
        AccountManagerHelper am = AccountManagerHelper.getInstance(context.getApplicationContext());
        Account account = am.getAccount();
        if (account == null) {
            Logger.logMessage("XiaomiAccountManagerHelper", "getUserDataMap>>>am|account is empty, keys=" + Arrays.toString(keys));
        } else {
            for (String key : keys) {
                result.put(key, am.getUserData(account, key));
            }
        }
        return result;
    }
}
