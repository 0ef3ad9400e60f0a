package com.xiaomi.account.push;

import android.accounts.Account;
import android.accounts.AccountManager;

/**
 * Tracks in AccountManager user data whether an account's phone number was recycled, and whether
 * each of two red points was dismissed. Flags are stored as the strings "true" and "false". A
 * missing value reads as false. Marking a phone recycled resets both click flags, so each red
 * point shows again until its own key is clicked.
 */
public class RecycledAccountPhoneHelper {
    public static final String KEY_SECURITY_RECYCLED_CLICKED = "security_recycled_clicked";
    public static final String KEY_SETTINGS_RECYCLED_CLICKED = "settings_recycled_clicked";

    private static final String KEY_IS_RECYCLED_ACCOUNT_PHONE = "is_recycled_account_phone";

    public static boolean shouldShowRecycledRedPoint(AccountManager am, Account account, String redPointPrefKey) {
        if (account == null) {
            return false;
        }
        boolean isRecycledPhone = isRecycledAccountPhone(am, account);
        boolean isRedPrefClicked = isPrefClicked(am, account, redPointPrefKey);
        // The red point shows only for a recycled phone whose key is not yet "true". With recycled
        // "true" and clicked absent, it shows.
        return isRecycledPhone && !isRedPrefClicked;
    }

    public static void onRedPointPrefClicked(AccountManager am, Account account, String redPointPrefKey) {
        if (account == null) {
            return;
        }
        // The click stores the current recycled state rather than a constant. Clicking on a
        // non-recycled phone stores "false", so a later recycle still shows the point.
        am.setUserData(account, redPointPrefKey, String.valueOf(isRecycledAccountPhone(am, account)));
    }

    /**
     * This method does not check account for null, unlike the public callers above.
     */
    public static boolean isRecycledAccountPhone(AccountManager am, Account account) {
        final String recycledStr = am.getUserData(account, KEY_IS_RECYCLED_ACCOUNT_PHONE);
        return String.valueOf(true).equals(recycledStr);
    }

    private static boolean isPrefClicked(AccountManager am, Account account, String prefKey) {
        final String clickedStr = am.getUserData(account, prefKey);
        return String.valueOf(true).equals(clickedStr);
    }

    public static void setAccountPhoneIsRecycled(AccountManager am, Account account, boolean isRecycled) {
        if (account == null) {
            return;
        }
        am.setUserData(account, KEY_IS_RECYCLED_ACCOUNT_PHONE, String.valueOf(isRecycled));
        // Both click keys are cleared so that a new recycle state is announced again in settings
        // and in security.
        am.setUserData(account, KEY_SETTINGS_RECYCLED_CLICKED, String.valueOf(false));
        am.setUserData(account, KEY_SECURITY_RECYCLED_CLICKED, String.valueOf(false));
    }
}
