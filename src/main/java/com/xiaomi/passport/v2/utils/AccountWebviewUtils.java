/*
 * Static helpers for web pages: one appends locale and night-mode query parameters to a URL, the
 * other opens a URL in the passport web view with default request options. Both throw
 * IllegalArgumentException on an empty URL before doing any work.
 */
package com.xiaomi.passport.v2.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.xiaomi.account.SettingDisplayManager;
import com.xiaomi.accountsdk.utils.XMPassportUtil;

import account.cloud.PassportWebViewIntents;
import j8.PassportParams;

/**
 * 所有和webview相关的功能
 */
public class AccountWebviewUtils {

    /**
     * 给原有的Url后面添加日间夜间模式参数和多语言参数
     */
    public static String getUrlWithLocaleAndDarkMode(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url invalid");
        }
        url = XMPassportUtil.buildUrlWithLocaleQueryParam(url);
        // Applied to the URL that already carries the locale parameter, so the result has both.
        url = XMPassportUtil.buildUrlWithNightModeQueryParam(activity, url);
        return url;
    }

    /**
     * 启动网页
     */
    public static void startFAQWebViewActivity(Activity activity, String url) {
        // A null activity is rejected here too, because it is needed to build the intent.
        if (TextUtils.isEmpty(url) || activity == null) {
            throw new IllegalArgumentException("params invalid");
        }

        SettingDisplayManager.startActivity(activity, PassportWebViewIntents.createWebViewIntent(activity, new PassportParams.PassportParamsBuilder().
                setUrl(url).
                setRequestOptions(PassportParams.RequestOptionsParams.createDefault())
                .build()));
    }
}
