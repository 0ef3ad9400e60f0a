/*
 * Logs an account out. It first tells the server the device logged out when a passToken exists,
 * then removes the system account. Only if that removal succeeds does it clear cookies, local
 * data, providers and SDK data. The returned value is that of the local removal; the online call's
 * return value is not used.
 */
package com.xiaomi.account.logout;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.xiaomi.accountsdk.account.AccountSdkCleaner;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.accountmanager.AccountResult;

import accountconfig.AccountConfigManager;

import cleanup.LocalDataCleaner;
import cleanup.ProviderCleaner;

import account.cloud.CloudHelper;

import removal.AccountRemovalPolicy;

import common.Logger;

public abstract class AccountLogout {

    public static boolean removeAccount(Context context, Account account, String userId, Bundle options) {
        Logger.info("AccountLogout", "remove account online");
        removeAccountOnline(context, account, userId);
        Logger.info("AccountLogout", "remove local account");
        return removeLocalAccount(context, account, options);
    }

    /**
     * AccountRemovalPolicy.apply runs with true before removal and with false after it, whether or
     * not removal succeeded. The result is false when the Bundle lacks "booleanResult" or reading
     * the result throws.
     */
    private static boolean removeLocalAccount(Context context, Account account, Bundle options) {
        AccountRemovalPolicy.apply(context, account, true);
        AccountResult accountResult = AccountManagerHelper.getInstance(context).removeAccount(options, null, null);
        Boolean result = false;
        try {
            result = ((Bundle) accountResult.getResult()).getBoolean("booleanResult");
        } catch (Exception e) {
            Logger.error("AccountLogout", "error when remove account", e);
        }
        if (result) {
            Logger.info("AccountLogout", "Xiaomi account removed successfully!");
            AccountConfigManager.getInstance().clearInvalid();
            clearCookies(context);
            if (context != null) {
                LocalDataCleaner.clearLocalData(context);
                ProviderCleaner.clearProviders(context);
                AccountSdkCleaner.clearSdkData(context);
            }
        }
        AccountRemovalPolicy.apply(context, account, false);
        return result;
    }

    private static void removeAccountOnline(Context context, Account account, String userId) {
        String passToken = AccountManagerHelper.getInstance(context).getPassToken(account);
        // Without a passToken the server can't be told, so only the local removal happens.
        if (TextUtils.isEmpty(passToken)) {
            Logger.info("AccountLogout", "passToken is null, directly remove local account");
            return;
        }
        String encryptedUserId = AccountManagerHelper.getInstance(context).getUserData(account, "encrypted_user_id");
        CloudHelper.logoutDeviceWithRetry(account.name, encryptedUserId, passToken, userId);
    }

    private static void clearCookies(Context context) {
        // createInstance must run before CookieSyncManager.getInstance, which throws otherwise;
        // sync then flushes the removal.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }
}
