/*
 * Gives callers a multi-user view built on MiuiUserHandle. It can tell whether the current process
 * runs as the owner user and fetch the owner's account. It can also count how many user spaces
 * hold the same account as the current one. The owner constants are re-exported from
 * MiuiUserHandle so both classes agree on which user is the owner.
 */
package com.xiaomi.account.utils;

import android.accounts.Account;
import android.content.Context;
import android.os.UserHandle;

import com.xiaomi.passport.utils.AccountHelper;

import java.util.Collections;
import java.util.List;

/**
 * handler for multiuser
 */
public class MultiUserHandle {

    public static final UserHandle OWNER = MiuiUserHandle.OWNER;

    public static final int USER_OWNER = MiuiUserHandle.USER_OWNER;

    /**
     * True only when the calling process's user id equals USER_OWNER.
     */
    public static boolean isOwnerUser() {
        return myUserHandleId() == USER_OWNER;
    }

    public static int myUserHandleId() {
        return MiuiUserHandle.myUserId();
    }

    public static Account getXiaomiAccountOfOwnerUser(Context context) {
        return MiuiUserHandle.getXiaomiAccountAsUser(context, OWNER);
    }

    /**
     * check whether two or more user spaces has the same account
     */
    public static boolean hasSameAccountWithCurrentSpace(Context context) {
        // A null context is rejected before any lookup, matching the check in MiuiUserHandle.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        Account currentSpaceAccount = AccountHelper.getXiaomiAccount(context);
        if (currentSpaceAccount == null) {
            return false;
        }

        List<Account> accounts = MiuiUserHandle.getXiaomiAccountsOfAllUsers(context);
        // Account equality compares name and type. The list holds one entry per user, so the count
        // is the number of users whose first such account equals the current space's account.
        int count = Collections.frequency(accounts,
                currentSpaceAccount);
        // The current space contributes its own entry. For example, owner and a second user both
        // signed in as the same name gives a count of 2, hence true. Only the current user signed
        // in gives 1, hence false.
        if (count >= 2) {
            return true;
        } else {
            return false;
        }
    }

}
