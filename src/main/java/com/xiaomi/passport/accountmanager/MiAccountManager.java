package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Android's AccountManager calls for the Xiaomi account, on the system account store that
 * AccountManagerHelper was set up to use.
 */
public class MiAccountManager {
    private final Context context;
    private final AccountManager accountManager;

    private MiAccountManager(Context context) {
        this.context = context.getApplicationContext();
        this.accountManager = AccountManager.get(this.context);
    }

    public static MiAccountManager get(Context context) {
        return new MiAccountManager(context);
    }

    public static boolean isInSystemAccount(Context context) {
        return AccountManagerHelper.isUseSystemAccount();
    }

    public void setUseSystem() {
        AccountManagerHelper.initialize(context, true);
    }

    public Account getXiaomiAccount() {
        return AccountManagerHelper.getInstance(context).getXiaomiAccount();
    }

    public Account[] getAccountsByType(String type) {
        return accountManager.getAccountsByType(type);
    }

    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        return accountManager.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
    }

    public void setAuthToken(Account account, String authTokenType, String authToken) {
        accountManager.setAuthToken(account, authTokenType, authToken);
    }

    public void invalidateAuthToken(String accountType, String authToken) {
        accountManager.invalidateAuthToken(accountType, authToken);
    }

    public String getUserData(Account account, String key) {
        return accountManager.getUserData(account, key);
    }

    public void setUserData(Account account, String key, String value) {
        accountManager.setUserData(account, key, value);
    }

    public void clearPassword(Account account) {
        accountManager.clearPassword(account);
    }
}
