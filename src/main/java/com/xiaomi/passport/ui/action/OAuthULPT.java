/*
 * Runs before the OAuth page loads and fills in login cookies. It copies non-empty package data
 * entries into the caller's cookie map, then asks for a service token for the current account
 * using the client id, the third-party redirect URL and that package data. When a non-empty token
 * comes back, it sets userId and serviceToken cookies on AppInfo.COOKIE_URL. The client id and
 * redirect URL are the only state and the only parcelled fields.
 */
package com.xiaomi.passport.ui.action;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.AppInfo;
import com.xiaomi.passport.webview.UrlLoadPrepareTask;

import common.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import account.cloud.OAuthHelper;

import oobe.OobeUtils;

/**
 * oauth 页面加载前的准备任务, 写入登录所需的 cookie
 */
public class OAuthULPT implements UrlLoadPrepareTask {
    public final String clientId;
    public final String redirectUrlOf3rdPartyApp;

    public OAuthULPT(String clientId, String redirectUrl) {
        this.clientId = clientId;
        this.redirectUrlOf3rdPartyApp = redirectUrl;
    }

    @Override
    public void execute(Context context, WeakReference<Context> weakReference, Map<String, String> headerMap, Map<String, String> cookieMap) {
        // The activity comes from the weak reference, not from the context parameter; if it is
        // cleared or is not an Activity, the task returns before touching either map.
        Context c = weakReference.get();
        if (!(c instanceof Activity)) {
            Logger.log("OAuthULPT", "context is not an activity, failed");
            return;
        }
        Activity activity = (Activity) c;

        BaseBundle data = OAuthHelper.addPackageData(activity, new Bundle());

        // Values that are null or empty are skipped, so only filled entries reach cookieMap and
        // later keys overwrite any earlier cookie of the same name.
        for (String key : data.keySet()) {
            String val = data.getString(key);
            if (TextUtils.isEmpty(val)) {
                continue;
            }
            cookieMap.put(key, val);
        }

        // Read back from cookieMap rather than the bundle, so it is null when the bundle had no
        // non-empty package_data value.
        String packageData = cookieMap.get("package_data");

        OAuthHelper helper = new OAuthHelper();

        Account account = AccountManagerHelper.getInstance(activity).getAccount();

        OobeUtils obbe = OobeUtils.parse(
                helper.getServiceTokenForOAuth(activity, account, clientId, redirectUrlOf3rdPartyApp, packageData)
        );
        // A failed parse or an empty token ends the task here, leaving only the package data
        // cookies in cookieMap and no userId or serviceToken cookie set.
        if (obbe == null || TextUtils.isEmpty(obbe.serviceToken)) {
            return;
        }
        // The userId cookie carries the account name, paired with the token parsed above.
        String ph = account.name;
        String token = obbe.serviceToken;

        HashMap<String, String> obbeResult = new HashMap<>();
        obbeResult.put("userId", ph);
        obbeResult.put("serviceToken", token);
        // These two cookies go straight through AppInfo.setCookies instead of cookieMap.
        AppInfo.setCookies(AppInfo.COOKIE_URL, obbeResult);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clientId);
        dest.writeString(this.redirectUrlOf3rdPartyApp);
    }

    /**
     * Must read the two strings in the order writeToParcel wrote them: client id, then redirect
     * URL.
     */
    protected OAuthULPT(Parcel in) {
        this.clientId = in.readString();
        this.redirectUrlOf3rdPartyApp = in.readString();
    }

    public static final Creator<OAuthULPT> CREATOR = new Creator<OAuthULPT>() {
        @Override
        public OAuthULPT createFromParcel(Parcel source) {
            return new OAuthULPT(source);
        }

        @Override
        public OAuthULPT[] newArray(int size) {
            return new OAuthULPT[size];
        }
    };
}
