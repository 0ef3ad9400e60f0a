/*
 * Adapts an SNS authorization result into the work of an AccountInfoTask, exchanging it for
 * account info through SnsLoginApi. It reads the application and user id from the
 * LoginAuthListener that created it, so it depends on that listener's fields.
 */
package snslogin;

import com.xiaomi.account.sns.lib.SNSAuthResult;
import com.xiaomi.accountsdk.account.data.AccountInfo;

import account.error.ServerResponseException;

import task.AccountInfoTask;

import com.xiaomi.accountsdk.request.InvalidResponseException;

import java.io.UnsupportedEncodingException;

import snsapi.SnsLoginApi;

import passthrough.PassThroughException;

class LoginAccountInfoSource implements AccountInfoTask.AccountInfoSource {
    final LoginAuthListener listener;
    final SNSAuthResult result;

    LoginAccountInfoSource(final LoginAuthListener listener, final SNSAuthResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public AccountInfo run() throws InvalidResponseException, UnsupportedEncodingException, PassThroughException, SnsLoginApi.LocalizedLoginException, SnsLoginApi.SnsLoginFailedException, SnsLoginApi.RedirectToWebLoginException, ServerResponseException {
        // None of the declared exceptions is caught here, so any of them leaves run without a
        // result.
        return SnsLoginApi.loginByAuthResult(this.listener.application, this.result, this.listener.userId);
    }
}
