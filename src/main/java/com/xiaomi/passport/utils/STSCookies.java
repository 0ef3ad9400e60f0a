package com.xiaomi.passport.utils;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import java.util.Map;

/**
 * The cookies that sign a web page in to a service: the signed-in account's service token for it
 * (fetched through the STS address by the account's authenticator when none is stored), with the
 * encrypted user id and the service's slh/ph values.
 */
public final class STSCookies {
    private STSCookies() {
    }

    /** Fills cookies for the service sid; leaves them as they are when there is no account or no token. Not for the main thread. */
    public static void requestAndFill(Context context, String sid, Map<String, String> cookies) {
        AccountManagerHelper helper = AccountManagerHelper.get(context);
        Account account = helper.getXiaomiAccount();
        if (account == null || TextUtils.isEmpty(sid)) {
            return;
        }
        ServiceTokenResult result = helper.getServiceToken(account, sid, null).get();
        if (result == null || result.errorCode != ServiceTokenResult.ErrorCode.ERROR_NONE
                || TextUtils.isEmpty(result.serviceToken)) {
            return;
        }
        cookies.put("serviceToken", result.serviceToken);
        putIfNotEmpty(cookies, "cUserId", result.cUserId);
        putIfNotEmpty(cookies, sid + "_slh", result.slh);
        putIfNotEmpty(cookies, sid + "_ph", result.ph);
    }

    private static void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
