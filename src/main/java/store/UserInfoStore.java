package store;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

/**
 * Keeps the profile that the server gave for the signed-in account in the account's user data,
 * where the account pages read it.
 */
public abstract class UserInfoStore {
    public static void save(Context context, XiaomiUserCoreInfo info) {
        AccountManagerHelper helper = AccountManagerHelper.getInstance(context);
        Account account = helper.getAccount();
        if (account == null || info == null) {
            return;
        }
        helper.setUserData(account, "acc_user_name", info.userName);
        helper.setUserData(account, "acc_user_email", info.emailAddress);
        helper.setUserData(account, "acc_user_phone", info.safePhone);
    }
}
