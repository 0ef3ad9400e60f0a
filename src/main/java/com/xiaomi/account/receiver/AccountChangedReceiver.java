/*
 * Listens for the platform and the custom login-account change broadcasts and passes each one on
 * to a fixed set of callbacks. register builds a filter for four actions, creates a receiver
 * holding the given callbacks and registers it through BroadcastUtils. onReceive looks up the
 * current account once per broadcast and hands it, with the intent, to every callback in array
 * order.
 */
package com.xiaomi.account.receiver;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import broadcast.BroadcastUtils;

public class AccountChangedReceiver extends BroadcastReceiver {
    private Callback[] mCallbacks;

    public AccountChangedReceiver(Callback[] callbacks) {
        mCallbacks = callbacks;
    }

    public static BroadcastReceiver register(Context context, Callback... callbacks) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.accounts.LOGIN_ACCOUNTS_CHANGED");
        filter.addAction("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED");
        filter.addAction("com.xiaomi.accounts.LOGIN_ACCOUNTS_CHANGED");
        filter.addAction("com.xiaomi.accounts.LOGIN_ACCOUNTS_POST_CHANGED");
        AccountChangedReceiver receiver = new AccountChangedReceiver(callbacks);
        BroadcastUtils.registerReceiver(context, receiver, filter, true);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver built with a null array ignores every broadcast.
        if (null == mCallbacks) {
            return;
        }
        Account account = AccountManagerHelper.getInstance(context).getCurrentAccount();
        for (Callback callback : mCallbacks) {
            callback.onAccountChanged(account, intent);
        }
    }

    public interface Callback {
        void onAccountChanged(Account account, Intent intent);
    }
}
