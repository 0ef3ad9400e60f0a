/*
 * Supplies the hooks an account authenticator calls, mostly by handing the work to the
 * AccountManagerHelper singleton for the application context. The add-account, auth-token and
 * confirm-credentials callbacks are empty, and so is prepareTokenRequest. createActionIntent makes
 * the one real decision. From the account's has_password user data, the options bundle and the
 * stored passToken, it builds a quick-login, expired-token or set-password intent, then puts the
 * same extras on whichever one it built.
 */
package com.xiaomi.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import app.notify.SystemAccountAuthenticator.AuthenticatorDelegate;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import common.Logger;
import request.AccountRequest;

public class AccountCustomAuthenticator implements AuthenticatorDelegate {

    /**
     * Every AccountManagerHelper lookup in this class is given this context.
     */
    private Context getAppContext(){
        return XiaomiAccountApp.getApp();
    }

    @Override
    public void onAddAccountStarted(AccountAuthenticatorResponse response, String authTokenType, String accountType, String[] requiredFeatures, Bundle options) {

    }

    @Override
    public void onAddAccountFinished(AccountAuthenticatorResponse response, String authTokenType, String accountType, String[] requiredFeatures, Bundle options) {

    }

    @Override
    public boolean tryRecover(Bundle response, Account account) {
        // The password is cleared and false is returned on every call; the response bundle is not
        // read.
        AccountManagerHelper.getInstance(getAppContext()).clearPassword(account);
        return false;
    }

    @Override
    public void onGetAuthTokenStarted(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {

    }

    @Override
    public void onGetAuthTokenFinished(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {

    }

    @Override
    public void onConfirmCredentialsStarted(AccountAuthenticatorResponse response, Account account, Bundle options) {

    }

    @Override
    public void onConfirmCredentialsFinished(AccountAuthenticatorResponse response, Account account, Bundle options) {

    }

    @Override
    public void prepareTokenRequest(AccountRequest.Builder requestBuilder, Account account) {

    }

    @Override
    public Intent createAddAccountIntent(Bundle options, String authTokenType, Bundle loginOptions, AccountAuthenticatorResponse response) {
        return AccountManagerHelper.getInstance(getAppContext()).createAddAccountIntent(authTokenType, loginOptions, response);
    }

    @Override
    public Intent createNotificationIntent(String packageName, String action, Bundle result, Parcelable parcelable) {
        return AccountManagerHelper.getInstance(getAppContext()).newNotificationIntent(packageName, action, result, parcelable);
    }

    @Override
    public Intent createActionIntent(Action actionType, AccountAuthenticatorResponse response, boolean needRetryOnAuthenticatorResponse, Account account, String authTokenType, Bundle options) {
        AccountManagerHelper helper = AccountManagerHelper.getInstance(getAppContext());
        // User data is stored as a string, so only the exact text "true" selects quick login here;
        // null or any other text falls through to the other tests.
        String has_password = helper.getUserData(account, "has_password");
        String passToken = helper.getPassToken(account);
        Bundle bundle;
        Intent intent;
        if (options == null){
            bundle = new Bundle();
        }else {
            // A non-null options bundle is written to directly, so the caller's own bundle gains
            // the retry flag and becomes the intent's extras.
            bundle = options;
        }
        bundle.putBoolean("need_retry_on_authenticator_response_result", needRetryOnAuthenticatorResponse);
        // 账号有密码，或本地有passToken且校验通过，进行快速登录
        if (TextUtils.equals(has_password, String.valueOf(true)) || bundle.getBoolean("has_password") ||
                !TextUtils.isEmpty(passToken) && helper.canQuickLogin(account, authTokenType)){
            // Because && binds tighter than ||, the passToken test counts only when the token is
            // non-empty, and canQuickLogin is not called otherwise. Example: no has_password data,
            // no option flag, and a passToken present but canQuickLogin false leads to the
            // set-password branch.
            Logger.log("AccountCustomAuthenticator", "getFillQuickLoginIntent>>>normal quick login");
            intent = AccountManagerHelper.getInstance(getAppContext()).createQuickLoginIntent(bundle, response);
            // Only the quick-login intent gets CLEAR_TOP, which removes the activities above an
            // existing instance of its target in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // 账号无密码：本地没有passToken时提示过期，否则进入修改密码
        else {
            // TextUtils.isEmpty treats null as empty, so an account with no stored passToken gets
            // the expired dialog.
            if (TextUtils.isEmpty(passToken)){
                Logger.log("AccountCustomAuthenticator", "getFillQuickLoginIntent>>>expire dialog quick login");
                intent = new Intent();
                intent.setClassName(getAppContext().getPackageName(),
                        "com.xiaomi.account.ui.PassTokenExpiredDialog");
                intent.setPackage(getAppContext().getPackageName());
                intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                        response);
            }else {
                Logger.log("AccountCustomAuthenticator", "getFillQuickLoginIntent>>>change password quick login");
                intent = new Intent();
                intent.setClassName(getAppContext().getPackageName(),
                        "com.xiaomi.account.ui.SetPasswordActivity");
                intent.setPackage(getAppContext().getPackageName());
                intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                        response);
            }
        }
        // This is added after the branch so that all three intents carry the options and the retry
        // flag. service_id is put last, so it always equals authTokenType, even when that is null,
        // whatever options held.
        intent.putExtras(bundle);
        intent.putExtra("service_id", authTokenType);
        return intent;
    }
}
