package com.xiaomi.passport.uicontroller;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.ExecutorUtil;

/**
 * The controller that finishes a page's sign-in: it stores what the server gave the account.
 */
public class UiControllers extends UiController {
    private final Context context;

    private UiControllers(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UiControllers of(Context context) {
        return new UiControllers(context);
    }

    /** Stores accountInfo's tokens in the account off the main thread, then calls callback. */
    public Task startAuth(final AccountInfo accountInfo, TaskCallback callback) {
        Task task = new Task(() -> {
            AccountManagerHelper.getInstance(context).saveAccountInfo(accountInfo);
            return accountInfo;
        }, callback);
        ExecutorUtil.getExecutor().execute(task);
        return task;
    }
}
