/*
 * Starts a background AccountInfoTask that fetches login pre-pages for an account through
 * LoginLogoutPageManager. startTask first stores the account's userId and passToken in
 * StringCache. It then builds a copy of the caller's intent that carries the userId and the
 * password-login flag, and passes that copy and the account to a new instance, which serves as the
 * task's source.
 */
package account.tasks;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.account.logout.LoginLogoutPageManager;
import com.xiaomi.account.provider.XiaomiAccountLogoutPageProvider;
import com.xiaomi.accountsdk.account.data.AccountInfo;

import java.util.ArrayList;

import account.cloud.StringCache;

import task.AccountInfoTask;

import common.Logger;

public class LogoutPrePagesTask implements AccountInfoTask.AccountInfoSource {
    public final Context context;
    public final AccountInfo accountInfo;
    public final Intent intent;

    private LogoutPrePagesTask(Context context, Intent intent, AccountInfo accountInfo) {
        this.context = context;
        this.intent = intent;
        this.accountInfo = accountInfo;
    }

    public static AccountInfoTask startTask(Context context, Intent extraInfo, AccountInfo accountInfo, boolean isPasswordLogin, AccountInfoTask.AccountInfoCallback accountInfoCallback, AccountInfoTask.AccountInfoErrorCallback accountInfoErrorCallback) {
        StringCache.putValue("loginingUserId", accountInfo.userId);
        StringCache.putValue("loginingPassToken", accountInfo.passToken);
        // Clones the intent so that the extras added below do not change the intent the caller
        // passed in.
        Intent intent = (Intent) extraInfo.clone();
        intent.putExtra("userId", accountInfo.userId);
        intent.putExtra("passwordLogin", isPasswordLogin);

        AccountInfoTask task = new AccountInfoTask(new LogoutPrePagesTask(context, intent, accountInfo), accountInfoCallback, accountInfoErrorCallback);
        task.start();
        return task;
    }

    @Override
    public ArrayList run() throws XiaomiAccountLogoutPageProvider.LogoutPageException {
        Logger.log("GetLoginPrePagesTask", "run>>>checkCloudLoginPrePage=" + accountInfo.checkCloudLoginPrePage);
        // When checkCloudLoginPrePage is false, no pages are fetched and the result is null. A
        // LogoutPageException from the fetch is not caught here and leaves run.
        return accountInfo.checkCloudLoginPrePage ? LoginLogoutPageManager.getLoginPrePages(context, intent) : null;
    }
}
