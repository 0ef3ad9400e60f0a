package com.xiaomi.passport.jsb;

import android.content.Context;

import java.util.Map;

/**
 * The passport web page under its older name; its load steps are {@link UrlLoadPrepareRunnable}s,
 * which the page's {@link com.xiaomi.passport.webview.UrlLoadPrepareTask}s run.
 */
public class PassportJsbWebView extends com.xiaomi.passport.webview.PassportJsbWebView {

    public PassportJsbWebView(Context context) {
        super(context);
    }

    /** One step before a load: it may fill the request headers and the URL's params. */
    public interface UrlLoadPrepareRunnable {
        void run(Context context, Map<String, String> headers, Map<String, String> params);
    }
}
