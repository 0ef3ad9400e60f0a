/*
 * Reads credentials for the first account of one fixed type from Android's AccountManager, and can
 * invalidate a cached token. getAccountInfo picks the account through getAccount and blocks on
 * getAuthToken for a fixed service id. It then parses the returned token with ExtendedAuthToken to
 * fill the service token and security fields. Each failure path logs and returns null instead of
 * throwing.
 */
package com.xiaomi.jr.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

import java.io.IOException;

public class XiaomiAccountManager {
    private static final String TAG = "XiaomiAccountManager";

    private static final String ACCOUNT_TYPE = "com.xiaomi";

    private static final String MIFIAPI_SID = "mifiapi";

    private static Account getAccount(Context context) {
        AccountManager am = AccountManager.get(context);
        // getAccountsByType returns an empty array when no account of this type exists, so the
        // length check returns null.
        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
        if (accounts != null && accounts.length > 0) {
            return accounts[0]; // only use the 1st account of XiaomiAccount
        }
        return null;
    }

    public static XiaomiAccountInfo getAccountInfo(Activity activity) {
        XiaomiAccountInfo accountInfo = null;
        try {
            Context context = activity.getApplicationContext();
            AccountManager am = AccountManager.get(context);

            Account account = getAccount(context);
            if (account == null) {
                Log.w(TAG, "no xiaomi account");
                return null;
            }
            // Passing null for the activity, callback and handler means no user interface is
            // started here. getResult blocks until the request finishes, and on the main thread
            // the platform throws IllegalStateException, which is caught below.
            AccountManagerFuture<Bundle> response = am.getAuthToken(account, MIFIAPI_SID, null, null, null, null);
            Bundle result = response.getResult();

            accountInfo = new XiaomiAccountInfo();
            accountInfo.userId = result.getString(AccountManager.KEY_ACCOUNT_NAME);
            accountInfo.authToken = result.getString(AccountManager.KEY_AUTHTOKEN);

            // A result is only returned when ExtendedAuthToken can parse the token. When parse
            // returns null, control falls through to the final return null.
            ExtendedAuthToken extendedToken = ExtendedAuthToken.parse(accountInfo.authToken);
            if (extendedToken != null) {
                accountInfo.serviceToken = extendedToken.authToken;
                accountInfo.security = extendedToken.security;
                return accountInfo;
            }
        } catch (OperationCanceledException e) {
            Log.e(TAG, "getAccountInfo throws exception - " + e);
        } catch (IOException e) {
            Log.e(TAG, "getAccountInfo throws exception - " + e);
        } catch (AuthenticatorException e) {
            Log.e(TAG, "getAccountInfo throws exception - " + e);
        } catch (IllegalStateException e) {
            Log.e(TAG, "getAccountInfo throws exception - " + e);
        }
        return null;
    }

    /**
     * Removes the given token from the cache for this account type, so the next getAuthToken call
     * has to fetch a new one. Any exception is logged and swallowed.
     */
    public static void invalidateAuthToken(Context context, String authToken) {
        try {
            AccountManager am = AccountManager.get(context);
            am.invalidateAuthToken(ACCOUNT_TYPE, authToken);
        } catch (Exception e) {
            Log.e(TAG, "invalidateAuthToken throws exception - " + e);
        }
    }
}
