/*
 * Stand-in for the app store updater's class com.market.sdk.XiaomiUpdateAgent (an app store, not
 * rebuilt). There is no app store here: a check answers, on the main thread, that there is no
 * newer version (status 1), and there is nothing to download.
 */
package com.market.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class XiaomiUpdateAgent {
    public static final int UPDATE_STATUS_NEW_VERSION = 0;
    public static final int UPDATE_STATUS_NO_UPDATE = 1;

    private static volatile XiaomiUpdateListener sListener;
    private static volatile boolean sAutoPopup = true;

    public static void setUpdateAutoPopup(boolean autoPopup) {
        sAutoPopup = autoPopup;
    }

    public static void setUpdateListener(XiaomiUpdateListener listener) {
        sListener = listener;
    }

    public static void update(Context context, boolean onlyWifi) {
        new Handler(Looper.getMainLooper()).post(() -> {
            XiaomiUpdateListener listener = sListener;
            if (listener != null) {
                listener.onUpdateReturned(UPDATE_STATUS_NO_UPDATE, null);
            }
        });
    }

    /** Downloads and installs the newer version; with no app store there is none. */
    public static void arrange() {
        Log.w("XiaomiUpdateAgent", "no app store here: nothing to update");
    }
}
