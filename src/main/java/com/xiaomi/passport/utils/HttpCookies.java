package com.xiaomi.passport.utils;

import android.webkit.CookieManager;

import java.util.Map;

/**
 * Puts cookies into the web views' cookie store for a URL.
 */
public abstract class HttpCookies {
    /** Sets each name=value for url; a null value is left out. */
    public static void set(String url, Map<String, String> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            if (cookie.getValue() != null) {
                cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue());
            }
        }
        cookieManager.flush();
    }
}
