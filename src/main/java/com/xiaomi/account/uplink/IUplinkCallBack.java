/*
 * Callbacks that receive the gateway query result and the server verification outcome of SMS
 * uplink verification.
 */
package com.xiaomi.account.uplink;

import com.xiaomi.uplink.data.UpLinkVerifyResult;

public interface IUplinkCallBack {
    void onGetGatewaySuccess(String gateway);

    void onGetGatewayFailed();

    void onVerifySuccess(String ticket);

    void onVerifyFailed(UpLinkVerifyResult result);
}
