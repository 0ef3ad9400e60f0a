package com.xiaomi.passport.webview;

import android.content.Context;
import android.os.Parcel;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

import app.util.LocaleUtils;
import j8.PassportParams;

/**
 * Writes the account page's default cookies last before a load: the locale always, and, when the
 * caller asked for them, the package the page is opened for and the service id.
 */
public class CookieFillAccountDefaultParamsULPT implements UrlLoadPrepareTask {
    public final PassportParams.PassportParamsHelper defaultParams;

    public CookieFillAccountDefaultParamsULPT(PassportParams.PassportParamsHelper defaultParams) {
        this.defaultParams = defaultParams;
    }

    @Override
    public void execute(Context context, WeakReference<Context> pageContext, Map<String, String> headerMap,
                        Map<String, String> cookieMap) {
        cookieMap.put("_locale", LocaleUtils.getLocaleString(Locale.getDefault()));
        if (defaultParams == null || !defaultParams.fillCookies) {
            return;
        }
        cookieMap.put("sourcePackage", defaultParams.appInfo.packageName);
        if (defaultParams.autoLoginSid != null) {
            cookieMap.put("sid", defaultParams.autoLoginSid);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only made inside the page from its own params, so nothing travels.
    }
}
