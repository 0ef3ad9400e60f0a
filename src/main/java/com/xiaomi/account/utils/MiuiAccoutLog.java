/*
 * Adapts the account SDK's AccountLog to the platform's full logger. Each override forwards its
 * tag, message and throwable to the logger method of the same level and returns 0 whatever the
 * logger does.
 */
package com.xiaomi.account.utils;

import com.xiaomi.accountsdk.utils.AccountLog;

import miui.util.Log;

public class MiuiAccoutLog extends AccountLog {
    @Override
    public int logV(String tag, String msg) {
        // The 0 return is a fixed value, not a count of bytes written, so callers cannot use it to
        // tell whether the entry was logged.
        Log.getFullLogger().verbose(tag, msg);
        return 0;
    }

    @Override
    public int logV(String tag, String msg, Throwable tr) {
        Log.getFullLogger().verbose(tag, msg, tr);
        return 0;
    }

    @Override
    public int logD(String tag, String msg) {
        Log.getFullLogger().debug(tag, msg);
        return 0;
    }

    @Override
    public int logD(String tag, String msg, Throwable tr) {
        Log.getFullLogger().debug(tag, msg, tr);
        return 0;
    }

    @Override
    public int logI(String tag, String msg) {
        Log.getFullLogger().info(tag, msg);
        return 0;
    }

    @Override
    public int logI(String tag, String msg, Throwable tr) {
        Log.getFullLogger().info(tag, msg, tr);
        return 0;
    }

    @Override
    public int logW(String tag, String msg) {
        Log.getFullLogger().warn(tag, msg);
        return 0;
    }

    @Override
    public int logW(String tag, String msg, Throwable tr) {
        Log.getFullLogger().warn(tag, msg, tr);
        return 0;
    }

    /**
     * The platform logger has no warn overload without a message, so an empty message is passed
     * with the throwable.
     */
    @Override
    public int logW(String tag, Throwable tr) {
        Log.getFullLogger().warn(tag, "", tr);
        return 0;
    }

    @Override
    public int logE(String tag, String msg) {
        Log.getFullLogger().error(tag, msg);
        return 0;
    }

    @Override
    public int logE(String tag, String msg, Throwable tr) {
        Log.getFullLogger().error(tag, msg, tr);
        return 0;
    }
}
