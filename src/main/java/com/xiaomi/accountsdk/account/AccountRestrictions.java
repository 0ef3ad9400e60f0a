package com.xiaomi.accountsdk.account;

import android.content.Context;
import android.os.UserManager;

/**
 * Whether this device's user may not change account settings (a restricted profile, or a policy
 * that disallows modifying accounts); the account pages then show such settings as restricted.
 */
public final class AccountRestrictions {
    private AccountRestrictions() {
    }

    public static boolean isRestricted(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager != null && userManager.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS);
    }
}
