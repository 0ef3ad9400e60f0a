/*
 * In-process listener for the same four outcomes that ISNSAuthResponse carries.
 */
package com.xiaomi.account.sns.lib;

public interface SNSAuthCallback {
    void onCancel();

    void onError(SNSAuthError snsError);

    void onServiceUnavailable();

    void onSuccess(SNSAuthResult snsAuthResult);
}
