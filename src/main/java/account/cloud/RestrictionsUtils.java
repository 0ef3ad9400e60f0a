/*
 * Asks an enterprise restrictions helper, found by reflection, whether the named restriction
 * applies. Any failure yields false, including an absent class, a null result or a result that is
 * not a Boolean.
 */
package account.cloud;

import android.content.Context;

import java.lang.reflect.Method;

public abstract class RestrictionsUtils {
    public static boolean hasRestriction(Context context, String restriction) {
        boolean result = false;
        try {
            Class<?> clsRestrictionsHelper = Class.forName("com.miui.enterprise.RestrictionsHelper");
            Method doGetRestriction = clsRestrictionsHelper.getMethod("hasRestriction", new Class[]{Context.class, String.class});
            doGetRestriction.setAccessible(true);
            // Invoked with a null receiver, so the helper's hasRestriction has to be static.
            Object ret = doGetRestriction.invoke(null, new Object[]{context, restriction});
            result = ((Boolean)ret).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
