/*
 * Adds the cookies for a service to a header map for the device account. Any cached token for that
 * service is invalidated first, a token is then requested, and its cookies are converted with
 * AppInfo.toCookieMap and copied into headers by putAll, which overwrites entries with the same
 * name.
 */
package com.xiaomi.passport.utils;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import java.util.Map;

public abstract class ServiceCookieUtils {
    public static void fillServiceCookies(Context context, String service, Map headers) {
        AccountManagerHelper accountManagerHelper = AccountManagerHelper.getInstance(context);
        Account account = accountManagerHelper.getXiaomiAccount();
        // Drop any cached token so a fresh one is fetched below
        ServiceTokenResult result = accountManagerHelper.peekServiceToken(account, service, null);
        if (result != null) {
            accountManagerHelper.invalidateServiceToken(result).get();
        }
        result = accountManagerHelper.getServiceToken(account, service, null).get();
        Map serviceCookies = AppInfo.toCookieMap(result.cookies);
        headers.putAll(serviceCookies);
    }
}
