package com.xiaomi.passport.uicontroller;

import android.accounts.Account;

/**
 * What the UI hears back from a controller's background work.
 */
public abstract class UiControllerFuture {

    /** An account stored by AccountSaveController. */
    public static class Result {
        public final Account account;

        public Result(Account account) {
            this.account = account;
        }
    }

    /** Called on the main thread once the account is stored. */
    public abstract static class Callback {
        protected abstract void onAccountInfoSaved(Result data);
    }
}
