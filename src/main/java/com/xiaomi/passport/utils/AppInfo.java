package com.xiaomi.passport.utils;

import g7.ExtraInfoMap;

import common.Logger;

/**
 * The app that a passport web page is opened for; its package goes to the page with the account's
 * default cookies.
 */
public class AppInfo {
    /** This app. */
    public static final AppInfo DEFAULT = new AppInfo("com.xiaomi.account");

    /** Where the account pages' sign-in cookies are set. */
    public static final String COOKIE_URL = com.xiaomi.accountsdk.account.AccountConstants.ACCOUNT_DOMAIN;

    public final String packageName;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    /** Records in the log which page a passport web view opens, with its details. */
    public static void recordUrl(String url, ExtraInfoMap extraInfo) {
        Logger.info("AppInfo", "open url " + url + " " + extraInfo);
    }

    /** Sets each of {@code cookies} as a web-view cookie for {@code url}. */
    public static void setCookies(String url, java.util.Map<String, String> cookies) {
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        for (java.util.Map.Entry<String, String> cookie : cookies.entrySet()) {
            cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue());
        }
    }

    /** The name/value pairs of a "a=1; b=2" cookie string; a pair without '=' is left out. */
    public static java.util.Map<String, String> parseCookies(String cookies) {
        java.util.Map<String, String> map = new java.util.HashMap<>();
        for (String pair : cookies.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return map;
    }
}
