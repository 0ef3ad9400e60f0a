/*
 * Merges extra query parameters into a URL, and extras replace existing values of the same name.
 */
package com.xiaomi.passport.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class UriUtil {

    /**
     * An opaque URL makes getQueryParameterNames throw, and the URL comes back unchanged. Only the
     * first value of a repeated name survives, and the rebuilt query follows HashMap order. Extras
     * need String keys and values, or the casts fail.
     */
    public static String appendQueryParams(String url, Map extari) {
        Map params = new HashMap();
        Uri uri = Uri.parse(url);
        try {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        } catch (UnsupportedOperationException e) {
            return url;
        }
        if (extari != null) {
            params.putAll(extari);
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.clearQuery();
        for (Map.Entry next : (Set<Map.Entry>) params.entrySet()) {
            builder.appendQueryParameter((String) next.getKey(), (String) next.getValue());
        }
        return builder.build().toString();
    }

}
