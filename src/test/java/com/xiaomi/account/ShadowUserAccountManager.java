package com.xiaomi.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Process;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * The host's account manager (robolectric.properties names it): Robolectric's, plus the platform's
 * hidden per-user lookup that the app calls, which answers the accounts of the one user this host
 * runs and none for any other user.
 */
@Implements(AccountManager.class)
public class ShadowUserAccountManager extends ShadowAccountManager {
    @Implementation
    protected Account[] getAccountsByTypeAsUser(String type, UserHandle user) {
        if (!Process.myUserHandle().equals(user)) {
            return new Account[0];
        }
        return getAccountsByType(type);
    }
}
