/*
 * Reads and writes per-account key/value user data through Android's AccountManager, and finds the
 * current Xiaomi account itself when the caller passes none. The Context overloads switch to the
 * application context and delegate to the AccountManager overloads. Those base overloads are where
 * a null account is caught: it is logged, a read returns null and a write does nothing. The map
 * variants look up the account once, check it themselves, and then handle each key in turn.
 */
package com.xiaomi.account.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.xiaomi.account.authenticator.AuthenticatorUtil;
import com.xiaomi.accountsdk.utils.AccountLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AccountManagerHelper {
    private static final String TAG = "AccountManagerHelper";

    /**
     * Base read used by the single-key getters; on a null account it logs the key and returns null
     * without calling the manager.
     */
    public static String getUserData(AccountManager am, Account account, String key) {
        if (account == null) {
            AccountLog.w(TAG, "getUserData>>>am|account is empty, key=" + key);
            return null;
        }
        return am.getUserData(account, key);
    }

    public static String getUserData(Context context, Account account, String key) {
        AccountManager am = AccountManager.get(context.getApplicationContext());
        return getUserData(am, account, key);
    }

    /**
     * Looks up the current Xiaomi account each call, so a null result can mean either that the key
     * is unset or that no account exists.
     */
    public static String getUserData(Context context, String key) {
        context = context.getApplicationContext();
        AccountManager am = AccountManager.get(context);
        Account account = AuthenticatorUtil.getXiaomiAccount(context);
        return getUserData(am, account, key);
    }

    /**
     * Returns an empty map when there is no account. Otherwise every requested key is present,
     * with a null value where no data is stored, and a repeated key simply overwrites its earlier
     * entry.
     */
    public static Map<String, String> getUserDataMap(Context context, String... keys) {
        Map<String, String> dataMap = new HashMap<>();
        context = context.getApplicationContext();
        AccountManager am = AccountManager.get(context);
        Account account = AuthenticatorUtil.getXiaomiAccount(context);
        if (account == null) {
            AccountLog.w(TAG, "getUserDataMap>>>am|account is empty, keys=" + Arrays.toString(keys));
            return dataMap;
        }
        for (String key : keys) {
            String value = am.getUserData(account, key);
            dataMap.put(key, value);
        }
        return dataMap;
    }

    public static void setUserData(AccountManager am, Account account, String key, String value) {
        if (account == null) {
            AccountLog.w(TAG, "setUserData>>>am|account is empty, key=" + key + "   value=" + value);
            return;
        }
        am.setUserData(account, key, value);
    }

    public static void setUserData(Context context, Account account, String key, String value) {
        AccountManager am = AccountManager.get(context.getApplicationContext());
        setUserData(am, account, key, value);
    }

    public static void setUserData(Context context, String key, String value) {
        context = context.getApplicationContext();
        AccountManager am = AccountManager.get(context);
        Account account = AuthenticatorUtil.getXiaomiAccount(context);
        setUserData(am, account, key, value);
    }

    /**
     * Each entry goes through the base setter one by one. An empty map, or a missing account,
     * writes nothing.
     */
    public static void setUserData(Context context, Map<String, String> dataMap) {
        context = context.getApplicationContext();
        AccountManager am = AccountManager.get(context);
        Account account = AuthenticatorUtil.getXiaomiAccount(context);
        if (account == null) {
            AccountLog.w(TAG, "setUserData>>>am|account is empty, dataMap:" + dataMap);
            return;
        }
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            setUserData(am, account, entry.getKey(), entry.getValue());
        }
    }
}
