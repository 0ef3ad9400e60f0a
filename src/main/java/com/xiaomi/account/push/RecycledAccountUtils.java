/*
 * Keeps a recycled-phone flag in the account's user data as the string true or false.
 * setRecycledAccount also resets both clicked flags to false on every call. isRecycledAccountPhone
 * is true only for the exact string true, so a missing value reads as false.
 */
package com.xiaomi.account.push;

import android.accounts.Account;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;

public abstract class RecycledAccountUtils {
    public static boolean isRecycledAccountPhone(AccountManagerHelper amh, Account account) {
        String v = amh.getUserData(account, "is_recycled_account_phone");
        return String.valueOf(true).equals(v);
    }

    public static void setRecycledAccount(AccountManagerHelper amh, Account account, boolean value) {
        if (account == null) {
            return;
        }
        amh.setUserData(account, "is_recycled_account_phone", String.valueOf(value));
        amh.setUserData(account, "settings_recycled_clicked", String.valueOf(false));
        amh.setUserData(account, "security_recycled_clicked", String.valueOf(false));
    }
}
