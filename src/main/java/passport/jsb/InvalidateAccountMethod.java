/*
 * Handles invalidateAccount by clearing the stored password of the account that getXiaomiAccount
 * returns, so that account needs a fresh login. The WebView must sit in an Activity. The method
 * answers false when there is no such account and true once the password is cleared.
 */
package passport.jsb;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

import jsbridge.PassportJsbMethod;
import jsbridge.PassportJsbMethodException;
import jsbridge.PassportJsbMethodResult;
import common.Logger;

/**
 * <pre>
 * 标记账户失效，需要重新登录
 *
 * 示例：invalidateAccount
 *
 * 没有账户时返回false
 * </pre>
 */
public class InvalidateAccountMethod extends PassportJsbMethod {

    @Override
    public String getName() {
        return "invalidateAccount";
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject data)
            throws PassportJsbMethodException {
        Activity activity = null;
        Context context = view.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            // Pages receive a non-Activity context as an error with code 105, unlike the false
            // returned when no account exists.
            throw new PassportJsbMethodException(105, "WebView is not attached to valid page");
        }

        AccountManagerHelper accountManager = AccountManagerHelper.get(activity);
        Account xmAccount = accountManager.getXiaomiAccount();

        if (xmAccount == null) {
            Logger.log("PassportJsbMethodInvalidateAccount", "no xiaomi account");
            return new PassportJsbMethodResult(false);
        }

        // 使密码失效
        accountManager.clearPassword(xmAccount);

        // 成功返回
        return new PassportJsbMethodResult(true);
    }
}
