package com.xiaomi.passport.webview;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.DeviceIdHelper;

import common.Logger;
import j8.PassportParams;

/**
 * Signs in with what a web login leaves: when the page goes to a URL of the account server
 * ({@link DeviceIdHelper#isTrustedUrl}) whose cookies carry a userId and a passToken that the
 * device's account does not hold yet, that account is stored and the page closes with RESULT_OK.
 * It lives only inside its page, so nothing of it is parcelled.
 */
public class CookieLoginUrlInterceptor implements UrlInterceptor {
    private static final String TAG = "CookieLoginUrlInterceptor";

    private Activity activity;
    public final PassportParams.PassportParamsHelper defaultParams;

    public CookieLoginUrlInterceptor(Activity activity, PassportParams.PassportParamsHelper defaultParams) {
        this.activity = activity;
        this.defaultParams = defaultParams;
    }

    @Override
    public boolean shouldIntercept(Context context, String url) {
        if (activity == null || !DeviceIdHelper.isTrustedUrl(url)) {
            return false;
        }
        String cookies = CookieManager.getInstance().getCookie(url);
        String userId = cookieValue(cookies, "userId");
        String passToken = cookieValue(cookies, "passToken");
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(passToken)) {
            return false;
        }
        AccountManagerHelper helper = AccountManagerHelper.get(activity);
        Account current = helper.getXiaomiAccount();
        if (current != null && current.name.equals(userId) && passToken.equals(helper.getPassToken(current))) {
            return false;
        }
        Logger.info(TAG, "web login finished");
        helper.saveAccountInfo(new AccountInfo.Builder().userId(userId).passToken(passToken).build());
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        return true;
    }

    /** The value of name in a "a=1; b=2" cookie string, or null. */
    static String cookieValue(String cookies, String name) {
        if (cookies == null) {
            return null;
        }
        for (String pair : cookies.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                return pair.substring(eq + 1).trim();
            }
        }
        return null;
    }

    @Override
    public void release() {
        activity = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
