/*
 * Stand-in for the maker's cloud SDK class com.xiaomi.micloudsdk.SyncStateUtils (not served): an
 * account's sync state, from the platform ContentResolver's sync settings.
 */
package com.xiaomi.micloudsdk;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;

import java.util.ArrayList;
import java.util.List;

public class SyncStateUtils {
    /** The authorities that sync adapters for the account's type offer to users. */
    public static List<String> getAllAvailableAuthorities(Context context, Account account) {
        List<String> authorities = new ArrayList<>();
        for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
            if (account.type.equals(type.accountType) && type.isUserVisible()
                    && !authorities.contains(type.authority)) {
                authorities.add(type.authority);
            }
        }
        return authorities;
    }

    /** Whether sync is off for every one of these authorities (true for none). */
    public static boolean isAllSyncOff(Account account, List<String> authorities) {
        for (String authority : authorities) {
            if (ContentResolver.getSyncAutomatically(account, authority)) {
                return false;
            }
        }
        return true;
    }
}
