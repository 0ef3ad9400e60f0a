package com.xiaomi.passport.webview;

import android.content.Context;
import android.os.Parcelable;

/**
 * Sees each URL the passport web page is about to open; returning true keeps the web view from
 * opening it.
 */
public interface UrlInterceptor extends Parcelable {
    boolean shouldIntercept(Context context, String url);

    void release();
}
