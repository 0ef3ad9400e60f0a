package com.xiaomi.passport.uicontroller;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.ExecutorUtil;

/**
 * Stores an account's sign-in in AccountManager off the main thread, then tells the UI.
 */
public class AccountSaveController {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private final Context context;

    private AccountSaveController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AccountSaveController getInstance(Context context) {
        return new AccountSaveController(context);
    }

    public void saveAccountInfo(final AccountInfo accountInfo, final UiControllerFuture.Callback callback) {
        ExecutorUtil.getExecutor().execute(() -> {
            AccountManagerHelper.getInstance(context).saveAccountInfo(accountInfo);
            final Account account = AccountManagerHelper.getInstance(context).getXiaomiAccount();
            if (callback != null) {
                MAIN_HANDLER.post(() -> callback.onAccountInfoSaved(new UiControllerFuture.Result(account)));
            }
        });
    }
}
