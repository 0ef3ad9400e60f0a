/*
 * Adapts the account SDK's AccountLog to the miuix full logger of the stored Context. Each level
 * method forwards tag, message and throwable to the matching logger method and returns 0 rather
 * than a byte count.
 */
package com.xiaomi.account.utils;

import android.content.Context;

import com.xiaomi.accountsdk.utils.AccountLog;

import miuix.util.Log;

public class MiuiAccountLog extends AccountLog {

    /**
     * Passed to Log.getFullLogger on every call, so the logger is looked up again each time
     * instead of being cached.
     */
    private Context mContext;

    public MiuiAccountLog(Context context) {
        mContext = context;
    }

    @Override
    public int logV(String tag, String message) {
        Log.getFullLogger(mContext).verbose(tag, message);
        return 0;
    }

    @Override
    public int logV(String tag, String message, Throwable tr) {
        Log.getFullLogger(mContext).verbose(tag, message, tr);
        return 0;
    }

    @Override
    public int logD(String tag, String message) {
        Log.getFullLogger(mContext).debug(tag, message);
        return 0;
    }

    @Override
    public int logD(String tag, String message, Throwable tr) {
        Log.getFullLogger(mContext).debug(tag, message, tr);
        return 0;
    }

    @Override
    public int logI(String tag, String message) {
        Log.getFullLogger(mContext).info(tag, message);
        return 0;
    }

    @Override
    public int logI(String tag, String message, Throwable tr) {
        Log.getFullLogger(mContext).info(tag, message, tr);
        return 0;
    }

    @Override
    public int logW(String tag, String message) {
        Log.getFullLogger(mContext).warn(tag, message);
        return 0;
    }

    @Override
    public int logW(String tag, String message, Throwable tr) {
        Log.getFullLogger(mContext).warn(tag, message, tr);
        return 0;
    }

    @Override
    public int logW(String tag, Throwable tr) {
        // The throwable-only overload logs an empty message alongside the throwable.
        Log.getFullLogger(mContext).warn(tag, "", tr);
        return 0;
    }

    @Override
    public int logE(String tag, String message) {
        Log.getFullLogger(mContext).error(tag, message);
        return 0;
    }

    @Override
    public int logE(String tag, String message, Throwable tr) {
        Log.getFullLogger(mContext).error(tag, message, tr);
        return 0;
    }


}
