/*
 * Finds the package that started an activity by trying three sources in order. First comes a
 * hidden getSender method on the intent, then the activity's getCallingPackage, then the hidden
 * mReferrer field of Activity. Each later source is tried only when the earlier ones gave null.
 * The reflective steps log their errors and return null, so the result is null when all three give
 * nothing.
 */
package com.xiaomi.account.utils;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import miui.cloud.common.XLogger;

public class PackageName {

    public static String getCaller(Activity activity) {
        String ref = getSenderFromIntentByReflection(activity.getIntent());
        if (ref == null) {
            // getCallingPackage is non-null only when the activity was started for a result.
            ref = activity.getCallingPackage();
        }
        if (ref == null) {
            ref = getRefererFromActivityByReflection(activity);
        }
        return ref;
    }

    private static String getSenderFromIntentByReflection(Intent intent) {
        try {
            Class<?> intentClass = Class.forName("android.content.Intent");
            Method method = intentClass.getMethod("getSender");
            Object rst = method.invoke(intent);
            // Any non-String result, including null, is treated as no sender.
            if (rst instanceof String) {
                return (String) rst;
            }
        } catch (InvocationTargetException e) {
            XLogger.loge(e);
        } catch (NoSuchMethodException e) {
            XLogger.loge(e);
        } catch (IllegalAccessException e) {
            XLogger.loge(e);
        } catch (ClassNotFoundException e) {
            XLogger.loge(e);
        }
        return null;
    }

    private static String getRefererFromActivityByReflection(Activity activity) {
        try {
            Class<?> activityClass = Class.forName("android.app.Activity");
            Field field = activityClass.getDeclaredField("mReferrer");
            // The field is not public, so access checks are turned off before it is read.
            field.setAccessible(true);
            Object rst = field.get(activity);
            if (rst instanceof String) {
                return (String) rst;
            }
        } catch (IllegalAccessException e) {
            XLogger.loge(e);
        } catch (NoSuchFieldException e) {
            XLogger.loge(e);
        } catch (ClassNotFoundException e) {
            XLogger.loge(e);
        }
        return null;

    }
}
