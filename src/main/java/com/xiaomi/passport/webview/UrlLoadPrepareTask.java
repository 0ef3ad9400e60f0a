package com.xiaomi.passport.webview;

import android.content.Context;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Runs off the main thread before the passport web page loads a URL: it may fill request headers
 * and cookies (name to value) for that URL.
 */
public interface UrlLoadPrepareTask extends Parcelable {
    /**
     * @param context     the application context
     * @param pageContext the page's own context (its activity), held weakly
     */
    void execute(Context context, WeakReference<Context> pageContext, Map<String, String> headerMap,
                 Map<String, String> cookieMap);
}
