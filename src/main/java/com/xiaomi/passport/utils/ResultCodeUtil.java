/*
 * Reads an activity's mResultCode field through reflection. It returns 0 when the value is missing
 * or not an Integer.
 */
package com.xiaomi.passport.utils;

import android.app.Activity;

import reflection.ReflectionUtils;

public abstract class ResultCodeUtil {

    public static int getResultCode(Activity activity) {
        Object result = ReflectionUtils.getFieldValue(activity, "mResultCode");
        return result instanceof Integer ? (Integer) result : 0;
    }
}
