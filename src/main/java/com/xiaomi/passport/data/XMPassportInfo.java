package com.xiaomi.passport.data;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

/**
 * The signed-in Xiaomi account's PassportInfo for a service, its token taken from AccountManagerHelper.
 */
public class XMPassportInfo extends PassportInfo {

    private XMPassportInfo(String userId, String serviceId, ServiceTokenResult token) {
        super(userId, serviceId, token.cUserId, token.serviceToken, token.security);
    }

    /** Null when there is no account or no token for the service can be had. */
    public static XMPassportInfo build(Context context, String serviceId) {
        AccountManagerHelper helper = AccountManagerHelper.getInstance(context);
        Account account = helper.getXiaomiAccount();
        if (account == null) {
            return null;
        }
        ServiceTokenResult token = helper.getServiceToken(account, serviceId, null).get();
        if (token.errorCode != ServiceTokenResult.ErrorCode.ERROR_NONE || token.serviceToken == null) {
            return null;
        }
        return new XMPassportInfo(account.name, serviceId, token);
    }

    @Override
    public void refreshAuthToken(Context context) {
        AccountManagerHelper helper = AccountManagerHelper.getInstance(context);
        helper.invalidateServiceToken(new ServiceTokenResult.Builder(getServiceId()).serviceToken(serviceToken)
                .security(security).build()).get();
        Account account = helper.getXiaomiAccount();
        if (account == null) {
            return;
        }
        ServiceTokenResult token = helper.getServiceToken(account, getServiceId(), null).get();
        if (token.errorCode == ServiceTokenResult.ErrorCode.ERROR_NONE) {
            cUserId = token.cUserId;
            serviceToken = token.serviceToken;
            security = token.security;
        }
    }
}
