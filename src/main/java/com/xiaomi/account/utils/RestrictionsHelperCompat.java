/*
 * Asks the MIUI enterprise RestrictionsHelper, found by reflection, whether a restriction applies.
 * If the class or method is absent, or the call throws, the stack trace is printed and false is
 * returned.
 */
package com.xiaomi.account.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class RestrictionsHelperCompat {
    public static boolean hasRestriction(Context context, String restriction) {
        boolean result = false;
        try {
            Class clazz = Class.forName("com.miui.enterprise.RestrictionsHelper");
            Method hasRestriction = clazz.getMethod("hasRestriction", Context.class, String.class);
            hasRestriction.setAccessible(true);
            result = (boolean)hasRestriction.invoke(null, context, restriction);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
