package com.xiaomi.passport.utils;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class HttpUrl {
    public static final String PARAM_KEY_USER_ID = "userId";

    /**
     * Query parameters already in the URL are kept; the new ones are appended in map iteration
     * order.
     */
    public static String make(String serviceLoginUrl, Map<String, String> params) {
        Uri uri = Uri.parse(serviceLoginUrl);
        Uri.Builder uriBuilder = uri.buildUpon();
        Set<Map.Entry<String, String>> entrys = params.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            try {
                // A null key or value makes URLEncoder.encode throw.
                uriBuilder.appendQueryParameter(URLEncoder.encode(entry.getKey(), "utf-8"),
                        URLEncoder.encode(entry.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported, so this is not expected to happen.
                throw new IllegalStateException(e);
            }
        }
        return uriBuilder.build().toString();
    }
}
