package com.xiaomi.passport.accountmanager;

import android.accounts.AccountManagerFuture;

/**
 * The outcome of an account operation handed to AccountManager: getResult() waits for it.
 */
public class AccountResult {
    private final AccountManagerFuture<?> future;

    public AccountResult(AccountManagerFuture<?> future) {
        this.future = future;
    }

    public Object getResult() throws Exception {
        return future.getResult();
    }
}
