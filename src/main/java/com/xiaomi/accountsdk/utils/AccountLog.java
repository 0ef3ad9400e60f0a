package com.xiaomi.accountsdk.utils;

import android.util.Log;

/**
 * Log calls of the account SDK. The static methods go to one instance, whose level methods
 * subclasses can override; this class itself writes to android.util.Log.
 */
public class AccountLog {

    private static volatile AccountLog sInstance = new AccountLog();

    public int logV(String tag, String msg) {
        return Log.v(tag, msg);
    }

    public int logV(String tag, String msg, Throwable tr) {
        return Log.v(tag, msg, tr);
    }

    public int logD(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public int logD(String tag, String msg, Throwable tr) {
        return Log.d(tag, msg, tr);
    }

    public int logI(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public int logI(String tag, String msg, Throwable tr) {
        return Log.i(tag, msg, tr);
    }

    public int logW(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public int logW(String tag, String msg, Throwable tr) {
        return Log.w(tag, msg, tr);
    }

    public int logW(String tag, Throwable tr) {
        return Log.w(tag, tr);
    }

    public int logE(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public int logE(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    public static int d(String tag, String msg) {
        return sInstance.logD(tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return sInstance.logD(tag, msg, tr);
    }

    public static int i(String tag, String msg) {
        return sInstance.logI(tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        return sInstance.logI(tag, msg, tr);
    }

    public static int w(String tag, String msg) {
        return sInstance.logW(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return sInstance.logW(tag, msg, tr);
    }

    public static int w(String tag, Throwable tr) {
        return sInstance.logW(tag, tr);
    }

    public static int e(String tag, String msg) {
        return sInstance.logE(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return sInstance.logE(tag, msg, tr);
    }
}
