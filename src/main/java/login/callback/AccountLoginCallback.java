/*
 * Receives the outcome of an account login: the AccountInfo on success, or one of four distinct
 * failure signals.
 */
package login.callback;

import com.xiaomi.accountsdk.account.data.AccountInfo;

public interface AccountLoginCallback {
    void onLoginSuccess(AccountInfo accountInfo);

    void onAuthError();

    void onAuthCancel();

    void onServiceUnavailable();

    void onLoginError(Throwable ex);
}
