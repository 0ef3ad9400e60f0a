/*
 * Receives gateway lookup and verification outcomes from TorsaTecHelper; verification errors may
 * come without error info.
 */
package torsatec;

import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;

public interface UplinkCallback {
    void onNoGateway();

    void onVerifySuccess(String token);

    void onGatewayFound(String number);

    void onVerifyError(PassThroughErrorInfo passThroughErrorInfo);
}
