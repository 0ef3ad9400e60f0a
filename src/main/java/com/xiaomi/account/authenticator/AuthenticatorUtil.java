package com.xiaomi.account.authenticator;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;

/**
 * The system Xiaomi account and its passToken, as AccountManagerHelper keeps them.
 */
public abstract class AuthenticatorUtil {
    public static Account getXiaomiAccount(Context context) {
        return AccountManagerHelper.getInstance(context).getXiaomiAccount();
    }

    public static String getPassToken(Context context, Account account) {
        return AccountManagerHelper.getInstance(context).getPassToken(account);
    }
}
