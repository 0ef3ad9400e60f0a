/*
 * Looks up the first account of one fixed account type for a device user, either the owner user or
 * each user that UserManager lists, and compares those accounts with the current one. The private
 * per-user lookup feeds both getOwnerAccount and the all-users scan. hasMultiUserAccount counts
 * how many users hold an account equal to the one the account helper reports as current.
 * isOwnerUser treats user id 0 as the owner.
 */
package account.cloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserHandle;
import android.os.UserManager;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AccountUtils {
    public static final UserHandle OWNER_HANDLE = UserHandle.OWNER;

    /**
     * Asks for the accounts of the given type as held by the given user rather than by the calling
     * user.
     */
    private static Account[] getAccountsByType(AccountManager am, String type, UserHandle ownerHandle) {
        return am.getAccountsByTypeAsUser(type, ownerHandle);
    }

    private static Account getXiaomiAccount(Context context, UserHandle ownerHandle) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        AccountManager am = AccountManager.get(context);
        Account[] accounts = getAccountsByType(am, "com.xiaomi", ownerHandle);
        // Only the first match is taken; a user with no such account, or a null array, yields
        // null.
        if (accounts != null && accounts.length > 0) {
            return accounts[0];
        }
        return null;
    }

    /**
     * @return null if not exists
     */
    public static Account getOwnerAccount(Context context) {
        return getXiaomiAccount(context, OWNER_HANDLE);
    }

    private static List<Account> getAllUserAccounts(Context context){
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        List<UserInfo> users = um.getUsers();
        List<Account> accountList = new ArrayList<>();
        // Users without such an account add nothing, so the same account signed in under two users
        // appears twice in the list.
        for (UserInfo u : users) {
            Account acc = getXiaomiAccount(context, u.getUserHandle());
            if (acc != null) {
                accountList.add(acc);
            }
        }
        return accountList;
    }

    /**
     * 判断同一个账号是否多个分身都在登录
     */
    public static boolean hasMultiUserAccount(Context context){
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        AccountManagerHelper accountManagerHelper = AccountManagerHelper.getInstance(context);
        Account currentAccount = accountManagerHelper.getCurrentAccount();
        if (null == currentAccount) return false;
        List<Account> allUserAccounts = getAllUserAccounts(context);
        // Account equality compares name and type, so the same account under users 0 and 10 counts
        // 2 and returns true, while one user alone counts 1.
        return Collections.frequency(allUserAccounts,currentAccount) >= 2;
    }

    public static boolean isOwnerUser() {
        // User id 0 is the system user on Android, so secondary users and profiles return false.
        return getCurrentUserId() == 0;
    }

    public static int getCurrentUserId() {
        return UserHandle.myUserId();
    }
}
