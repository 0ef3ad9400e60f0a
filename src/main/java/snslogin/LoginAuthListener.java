/*
 * Receives the outcome of an SNS authorization and reports it to an AccountLoginCallback. Cancel,
 * error and unavailable outcomes are forwarded directly. On success it starts an AccountInfoTask
 * whose source, LoginAccountInfoSource, exchanges the result for account info, and the task's
 * callbacks report login success or error.
 */
package snslogin;

import android.app.Application;

import com.xiaomi.account.sns.lib.SNSAuthCallback;
import com.xiaomi.account.sns.lib.SNSAuthError;
import com.xiaomi.account.sns.lib.SNSAuthResult;
import com.xiaomi.accountsdk.account.data.AccountInfo;

import task.AccountInfoTask;

import login.callback.AccountLoginCallback;

import exception.OperationFailedException;

class LoginAuthListener implements SNSAuthCallback {
    final Application application;
    final AccountLoginCallback callback;
    final String userId;

    LoginAuthListener(final Application application, final String userId, final AccountLoginCallback callback) {
        this.application = application;
        this.userId = userId;
        this.callback = callback;
    }

    public void onCancel() {
        this.callback.onAuthCancel();
    }

    public void onError(final SNSAuthError snsAuthError) {
        // The SNSAuthError details are dropped; the callback gets no argument.
        this.callback.onAuthError();
    }

    public void onServiceUnavailable() {
        this.callback.onServiceUnavailable();
    }

    public void onSuccess(final SNSAuthResult snsAuthResult) {
        // The first callback handles a produced value and the second a thrown failure, and both
        // end in the same AccountLoginCallback.
        new AccountInfoTask(new LoginAccountInfoSource(this, snsAuthResult), new AccountInfoTask.AccountInfoCallback() {
            public void onResult(final AccountInfo accountInfo) {
                // A null result counts as a failure and is reported as an
                // OperationFailedException, so onLoginSuccess never receives null.
                if (accountInfo != null) {
                    LoginAuthListener.this.callback.onLoginSuccess(accountInfo);
                    return;
                }
                LoginAuthListener.this.callback.onLoginError(new OperationFailedException("login failed, null account info"));
            }

            @Override
            public void run(final Object o) {
                // The task hands over an untyped result; the cast relies on the source returning
                // AccountInfo, as LoginAccountInfoSource does.
                onResult((AccountInfo) o);
            }
        }, new AccountInfoTask.AccountInfoErrorCallback() {
            @Override
            public void run(final Throwable throwable) {
                LoginAuthListener.this.callback.onLoginError(throwable);
            }
        }).start();
    }
}
