/*
 * Stand-in for the maker's push SDK class com.xiaomi.mipush.sdk.Logger (not served): the push
 * SDK's log, sent to the app's LoggerInterface when one is set, else to the platform log.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static final String TAG = "MiPush";
    private static volatile LoggerInterface sLogger;

    public static void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
        if (logger != null) {
            logger.setTag(TAG);
        }
    }

    static void log(String content) {
        LoggerInterface logger = sLogger;
        if (logger != null) {
            logger.log(content);
        } else {
            Log.d(TAG, content);
        }
    }
}
