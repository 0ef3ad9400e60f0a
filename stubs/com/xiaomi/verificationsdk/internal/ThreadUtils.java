/*
 * Stand-in for the maker's verification SDK class com.xiaomi.verificationsdk.internal.ThreadUtils
 * (not served).
 */
package com.xiaomi.verificationsdk.internal;

import android.os.Looper;

public class ThreadUtils {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
