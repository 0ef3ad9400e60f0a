/*
 * Appends each map entry as an encoded query parameter to a base URL and returns the result as a
 * string.
 */
package com.xiaomi.passport.utils;

import android.net.Uri;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class HttpUrl {
    public static final String PARAM_KEY_USER_ID = "userId";

    /**
     * Existing query parameters stay; a key already present is appended again, not replaced, and
     * order follows the map's iteration.
     */
    public static String make(String serviceLoginUrl, Map<String, String> params) {
        Uri uri = Uri.parse(serviceLoginUrl);
        Uri.Builder uriBuilder = uri.buildUpon();
        Set<Map.Entry<String, String>> entrys = params.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            // appendQueryParameter encodes the key and the value itself. A null key or value
            // throws.
            uriBuilder.appendQueryParameter(Objects.requireNonNull(entry.getKey()),
                    Objects.requireNonNull(entry.getValue()));
        }
        return uriBuilder.build().toString();
    }
}
