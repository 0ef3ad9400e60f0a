/*
 * Wraps hidden platform multi-user APIs (UserHandle, UserManager, per-user account lookup) to find
 * accounts of type "com.xiaomi" for each device user. getXiaomiAccountsOfAllUsers walks every user
 * from UserManager and calls getXiaomiAccountAsUser for each. That method in turn uses
 * getAccountsByTypeAsUser.
 */
package com.xiaomi.account.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.List;

public class MiuiUserHandle {

    public static final UserHandle OWNER = UserHandle.OWNER;

    public static final int USER_OWNER = UserHandle.USER_OWNER;

    public static int myUserId() {
        return UserHandle.myUserId();
    }

    /**
     * Delegates straight to AccountManager so the hidden per-user call sits in one place.
     */
    public static Account[] getAccountsByTypeAsUser(AccountManager am, String type, UserHandle userHandle) {
        return am.getAccountsByTypeAsUser(type, userHandle);
    }

    /**
     * Returns at most one account per user: the first one found. Users with no such account are
     * skipped. The list is empty rather than null when none match.
     */
    public static List<Account> getXiaomiAccountsOfAllUsers(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        List<UserInfo> userInfos = um.getUsers();
        List<Account> accounts = new ArrayList<Account>();

        for (UserInfo userInfo : userInfos) {
            UserHandle userHandle = userInfo.getUserHandle();
            Account account = getXiaomiAccountAsUser(context, userHandle);
            if (account != null) {
                accounts.add(account);
            }
        }

        return accounts;
    }

    /**
     * Returns the first account of type "com.xiaomi" that AccountManager lists for userHandle. It
     * returns null when the array is null or empty.
     */
    public static Account getXiaomiAccountAsUser(Context context, UserHandle userHandle) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        Account account = null;

        AccountManager am = AccountManager.get(context);
        Account[] accounts = getAccountsByTypeAsUser(am, "com.xiaomi", userHandle);
        // The null check guards the passthrough result before indexing the array.
        if (accounts != null && accounts.length > 0) {
            account = accounts[0];
        }

        return account;
    }
}
