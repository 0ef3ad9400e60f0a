/*
 * Wraps cloud-service queries and intents. Most helpers forward to MiCloudSdk and return a default
 * of 0, null or false when it throws IllegalStateException. hasSyncedData queries a content
 * provider directly. hasAccountChanged compares the current account with the one LastAccountStore
 * returns.
 */
package account.cloud;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import common.Logger;
import account.micloud.MiCloudSdk;
import account.sync.LastAccountStore;

public abstract class MiCloudHelper {
    public static final boolean hasSyncedData(Context ctx) {
        // Reads the first column of the first row as a count; e.g. 3 means synced data exists,
        // while 0 means none.
        Uri mSyncedDataUri = Uri.parse("content://com.miui.micloud/synced_data");
        ContentResolver cr = ctx.getContentResolver();
        Cursor c = null;
        try {
            // A null or empty cursor falls through to false, and RuntimeExceptions from the query
            // are logged and also give false.
            c = cr.query(mSyncedDataUri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                Logger.info("MiCloudSdkDependHelper", "cloud synced data getInt(0):" + c.getInt(0));
                boolean hasSynced = c.getInt(0) > 0;
                return hasSynced;
            }
        } catch (RuntimeException e) {
            Logger.warn("MiCloudSdkDependHelper", "fail to query Synced Count", e);
        } finally {
            // The cursor is closed on every path, including the early return inside the try.
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    public static int getSyncState() {
        int state = 0;
        try {
            // Only IllegalStateException is caught; any other exception from the SDK propagates to
            // the caller.
            state = MiCloudSdk.getSyncState();
        } catch (IllegalStateException e) {
            // fall back to the default
        }
        return state;
    }

    public static String getUserInfo(Context context, int state) {
        String info = null;
        try {
            info = MiCloudSdk.getUserInfo(context, state);
        } catch (IllegalStateException e) {
            // fall back to the default
        }
        return info;
    }

    public static String getUserAlias(Context context, int syncState) {
        String userAlias = null;
        try {
            userAlias = MiCloudSdk.getUserAlias(context, syncState);
        } catch (IllegalStateException e) {
            // fall back to the default
        }
        return userAlias;
    }

    public static int getDefaultState() {
        int defaultState = 0;
        try {
            defaultState = MiCloudSdk.getDefaultState();
        } catch (IllegalStateException e) {
            // fall back to the default
        }
        return defaultState;
    }

    public static final Intent createCloudIntent() {
        return new Intent(MICLOUD_MAIN);
    }

    public static Intent createCloudIntentWithCause(String invokeCause) {
        Intent intent = new Intent(MICLOUD_MAIN);
        // The cause travels as the key_cause extra for the receiving activity.
        intent.putExtra("key_cause", invokeCause);
        return intent;
    }

    public static boolean isEnabled(final Context context,
                                    final int state) {
        try {
            return MiCloudSdk.isEnabled(context, state);
        } catch (IllegalStateException e) {
            // fall back to the default
        }
        return false;
    }

    public static final boolean hasAccountChanged(Context context) {
        Account currAccount = AccountManagerHelper.get(context).getXiaomiAccount();
        // With no account signed in, this reports no change.
        if (currAccount == null) {
            return false;
        }
        // The store is passed the current account, and any stored account that isSameAccount
        // rejects counts as a change.
        Account lastAccount = LastAccountStore.getLastAccount(context, currAccount);
        return !LastAccountStore.isSameAccount(currAccount, lastAccount);
    }

    private static final String MICLOUD_MAIN = "com.xiaomi.action.MICLOUD_MAIN";
}
