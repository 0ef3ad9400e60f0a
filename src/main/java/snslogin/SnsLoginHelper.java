/*
 * Entry points for SNS-based login, bind checks and unbinding, built on SNSAuthManager and
 * AccountInfoTask. The login flows start SNS authorization with the launching activity's intent
 * extras as options, then exchange the result in a task. loginWithSns turns it into a web-login
 * redirect for the account already signed in, while loginWithSnsCallback hands it to
 * LoginAuthListener. unbindSns checks the binding with SnsBindChecker, deletes the server token
 * and then clears the locally cached SNS user data, reporting through a LifecycleCallback.
 * createUiController validates its arguments and forwards the results of an SNS availability
 * check.
 */
package snslogin;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.account.sns.lib.AuthType;
import com.xiaomi.account.sns.lib.SNSAuthCallback;
import com.xiaomi.account.sns.lib.SNSAuthError;
import com.xiaomi.account.sns.lib.SNSAuthResult;
import com.xiaomi.account.sns.lib.SNSPlatform;
import com.xiaomi.account.sns.master.SNSAuthManager;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import account.cloud.CloudHelper;
import com.xiaomi.passport.ui.utils.PassportPageIntent;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;
import com.xiaomi.passport.uicontroller.SNSLoginController;
import com.xiaomi.passport.utils.RedirectLoginParams;
import com.xiaomi.verificationsdk.internal.LocaleHelper;

import app.sns.SnsExtraKeys;

import task.AccountInfoTask;

import login.callback.AccountLoginCallback;
import login.callback.AuthServiceCallback;
import login.callback.LifecycleCallback;

import com.xiaomi.accountsdk.request.InvalidResponseException;
import exception.NoAccountException;
import exception.OperationFailedException;
import account.error.ServerException;

import java.io.IOException;
import java.util.Locale;

import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.data.XMPassportInfo;

import snsapi.SnsLoginApi;

import passthrough.PassThroughException;

public class SnsLoginHelper {
    /**
     * Thin pass-through to SNSAuthManager.start; both login methods start their authorization
     * through here.
     */
    public static void startSnsLogin(final Context context, final String sid, final SNSPlatform platform, final SNSAuthCallback callback, final Bundle options) {
        SNSAuthManager.start(context, sid, platform, callback, options);
    }

    public static void loginWithSns(final Activity app, final String sid, final SNSPlatform platform, final AuthServiceCallback authServiceCallback) {
        // The launching intent's extras become the auth options; a null intent gives null options.
        final Intent intent = app.getIntent();
        startSnsLogin(app, sid, platform, new SNSAuthCallback() {
            public void onCancel() {
                authServiceCallback.onAuthCancel();
            }

            public void onError(final SNSAuthError snsAuthError) {
                authServiceCallback.onAuthError();
            }

            public void onServiceUnavailable() {
                authServiceCallback.onServiceUnavailable();
            }

            public void onSuccess(final SNSAuthResult snsAuthResult) {
                final AccountManagerHelper accountManager = AccountManagerHelper.get(app);
                Account account = accountManager.getAccount();
                // This flow needs an existing account; without one it ends with NoAccountException
                // and makes no login request.
                if (account == null) {
                    authServiceCallback.onError(new NoAccountException());
                    return;
                }
                // The request identity comes from the account manager: the account name as user
                // id, plus the stored encrypted user id and pass token.
                final AccountInfo accountInfo = new AccountInfo.Builder().userId(account.name).encryptedUserId(accountManager.getUserData(account, "encrypted_user_id")).passToken(accountManager.getPassToken(account)).build();
                new AccountInfoTask(new AccountInfoTask.AccountInfoSource() {
                    @Override
                    public RedirectLoginParams run() throws InvalidResponseException, PassThroughException {
                        // TOKEN-type platforms log in by token; every other auth type goes through
                        // loginByCode.
                        if (snsAuthResult.config.platform.authType == AuthType.TOKEN) {
                            return SnsLoginApi.loginByToken(snsAuthResult, accountInfo);
                        }
                        return SnsLoginApi.loginByCode(snsAuthResult, accountInfo);
                    }
                }, new AccountInfoTask.AccountInfoCallback() {
                    public void onResult(final RedirectLoginParams redirectLoginParams) {
                        // The redirect page opens for the same user id, and then the calling
                        // activity finishes.
                        app.startActivity(PassportPageIntent.getRedirectToWebLoginPageIntent(app, accountInfo.getUserId(), true, redirectLoginParams));
                        app.finish();
                    }

                    @Override
                    public void run(final Object result) {
                        onResult((RedirectLoginParams) result);
                    }
                }, new AccountInfoTask.AccountInfoErrorCallback() {
                    @Override
                    public void run(final Throwable throwable) {
                        // Failures of the exchange go to the generic onError, separate from the
                        // auth-stage onAuthError.
                        authServiceCallback.onError(throwable);
                    }
                }).start();
            }
        }, (intent == null) ? null : intent.getExtras());
    }

    public static CheckSnsLoginTask createUiController(final Context context, final SNSPlatform sns, final SNSLoginController.SNSLoginControllerCallback snsLoginControllerCallback) {
        // Both checks throw before any lookup, so context.getString is never reached with a null
        // platform.
        if (snsLoginControllerCallback == null) {
            throw new IllegalArgumentException("should implements check app is can use sns login callback");
        }
        if (sns == null) {
            throw new IllegalArgumentException(sns + "must not be null");
        }
        // The fixed string "passport", the platform's label and the current locale go to the
        // check, and the wrapper forwards each result unchanged to the caller's callback.
        return SNSLoginController.checkSnsLogin("passport", context.getString(sns.labelResId), LocaleHelper.getLocaleString(Locale.getDefault()), new SNSLoginController.SNSLoginControllerCallback() {
            public void onError(final SNSLoginController.ErrorCode errorCode, final String errorMessage) {
                snsLoginControllerCallback.onError(errorCode, errorMessage);
            }

            public void onServerError(final SNSLoginController.ErrorCode errorCode, final PassThroughErrorInfo passThroughErrorInfo) {
                snsLoginControllerCallback.onServerError(errorCode, passThroughErrorInfo);
            }

            public void onSuccess(final boolean result) {
                snsLoginControllerCallback.onSuccess(result);
            }
        });
    }

    public static void loginWithSnsCallback(final Activity activity, final String sid, final SNSPlatform snsPlatform, final AccountLoginCallback accountLoginCallback) {
        // The sid goes to LoginAuthListener as its userId, which LoginAccountInfoSource later
        // passes to loginByAuthResult.
        startSnsLogin(activity, sid, snsPlatform, new LoginAuthListener(activity.getApplication(), sid, accountLoginCallback), ((activity.getIntent() == null) ? null : activity.getIntent().getExtras()));
    }

    public static void bindSns(final Context context, final SNSPlatform snsPlatform, final String sid) {
        SNSAuthManager.logout(context, snsPlatform, sid);
    }

    public static AccountInfoTask unbindSns(final Context context, final SNSPlatform platform, final LifecycleCallback callback) {
        // The task is built first, but the callback's onStart runs before start, so onStart comes
        // before any work of the task begins.
        final AccountInfoTask accountInfoTask = new AccountInfoTask(new AccountInfoTask.AccountInfoSource() {
            @Override
            public Boolean run() throws ServerException, InvalidResponseException, NoAccountException, OperationFailedException, IOException {
                final AccountManagerHelper accountManager = AccountManagerHelper.get(context);
                final Account account = accountManager.getAccount();
                // Checked here and again inside isBound; either way a missing account leaves as
                // NoAccountException on the error path.
                if (account == null) {
                    throw new NoAccountException();
                }
                final PassportInfo passportInfo = XMPassportInfo.build(context, "passportapi");
                // An unbound platform means there is nothing to delete; FALSE is returned and
                // onComplete still fires.
                if (!SnsBindChecker.isBound(context, platform)) {
                    return Boolean.FALSE;
                }
                // The server token is deleted before local data is cleared, so a failed delete
                // leaves the cached SNS fields untouched.
                if (!CloudHelper.deleteSnsAccessToken(passportInfo, platform.providerName)) {
                    throw new OperationFailedException("delete failed");
                }
                final SnsExtraKeys snsExtraKeys = new SnsExtraKeys(platform);
                // Clears the four per-platform keys derived by SnsExtraKeys and leaves the account
                // itself in place.
                accountManager.setUserData(account, snsExtraKeys.accessTokenKey, null);
                accountManager.setUserData(account, snsExtraKeys.userIdKey, null);
                accountManager.setUserData(account, snsExtraKeys.userNameKey, null);
                accountManager.setUserData(account, snsExtraKeys.userAvatarPathKey, null);
                return Boolean.TRUE;
            }
        }, new AccountInfoTask.AccountInfoCallback() {
            // TRUE and FALSE both end in onComplete, so callers cannot tell an unbind from an
            // account that was not bound.
            public void onResult(final Boolean result) {
                callback.onComplete();
            }

            @Override
            public void run(final Object result) {
                onResult((Boolean) result);
            }
        }, new AccountInfoTask.AccountInfoErrorCallback() {
            @Override
            public void run(final Throwable throwable) {
                callback.onError(throwable);
            }
        });
        callback.onStart();
        accountInfoTask.start();
        // Returned so callers keep a handle to the started task.
        return accountInfoTask;
    }
}
