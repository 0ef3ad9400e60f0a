/*
 * Answers device-management questions by calling DevicePolicyManager methods through reflection,
 * so any lookup or invocation failure is logged and treated as false. isManagedNotOwned combines
 * the two checks: a device counts only when its customized region is not in the fixed exemption
 * set, it is managed, and its owner type is not financed. Example: a managed device whose region
 * is "mx_at" yields false before any reflection runs.
 */
package account.cloud;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import common.Logger;

public abstract class OperatorUtil {

    private static final String TAG = "OperatorUtil";
    /**
     * Exemption set filled once in the static block; lookups are exact string matches, so an entry
     * with an "@" suffix matches only a region string carrying that same suffix.
     */
    private static Set<String> specialOperators = new HashSet<>();

    static {
        specialOperators.add("cl_entel");
        specialOperators.add("mx_telcel");
        specialOperators.add("jp_kd");
        specialOperators.add("mx_telcel@ro.miui.singlesim=1");
        specialOperators.add("lm_cr");
        specialOperators.add("za_vodacom");
        specialOperators.add("lm_movistar");
        specialOperators.add("za_mt");
        specialOperators.add("mx_at@ro.miui.singlesim=1");
        specialOperators.add("th_as");
        specialOperators.add("mx_at");
        specialOperators.add("global_dc");
    }

    /**
     * Asks for the device owner component on the calling user, then for its owner type; returns
     * true only for DEVICE_OWNER_TYPE_FINANCED, and false for any other type or when a reflected
     * method is missing or throws.
     */
    public static boolean isDeviceOwner(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        try {
            Method getDeviceOwnerComponentOnCallingUser = dpm.getClass().getMethod("getDeviceOwnerComponentOnCallingUser");
            Method getDeviceOwnerType = dpm.getClass().getMethod("getDeviceOwnerType", ComponentName.class);

            ComponentName cn  = (ComponentName)getDeviceOwnerComponentOnCallingUser.invoke(dpm);

            int deviceOwnerType = (int)getDeviceOwnerType.invoke(dpm, cn);
            if (deviceOwnerType == DevicePolicyManager.DEVICE_OWNER_TYPE_FINANCED) {
                return true;
            }

        } catch (NoSuchMethodException
                 | IllegalAccessException
                 | InvocationTargetException e) {
            Logger.logError(TAG, " Reflect isDeviceManaged failed: ", e);
        }
        return false;
    }

    /**
     * @return true if current operator is special operator,
     *         false if current operator is not  special operator.
     */
    private static boolean isInSpecialOperator() {

        return specialOperators.contains(RegionUtils.getCustomizedRegion());
    }

    public static boolean isDeviceManaged(Context context) {
        // Exempted regions short-circuit to false, so the policy service is never queried for
        // them.
        if (isInSpecialOperator()) {
            return false;
        }
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        try {
            return (boolean) dpm.getClass().getMethod("isDeviceManaged").invoke(dpm);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.logError(TAG, " Reflect isDeviceManaged failed: ", e);
        }
        return false;
    }

    /**
     * Check device is managed and its owner is not a financed-device owner
     *
     * @param context
     * @return is managed and not owned
     */
    public static boolean isManagedNotOwned(Context context) {
        return isDeviceManaged(context) && !isDeviceOwner(context);
    }

}
