/*
 * Decides whether the account entrance should be hidden on managed devices.
 * needHideAccountEntrance hides it when the device is managed but its owner type is not the
 * financed one. Both checks call hidden DevicePolicyManager methods through reflection, and any
 * reflection failure is logged and returns false. So a failed managed check never hides the
 * entrance, while a failed owner check hides it whenever the device is managed.
 */
package com.xiaomi.account.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.xiaomi.accountsdk.utils.AccountLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import miui.cloud.common.XLogger;

import org.jetbrains.annotations.NotNull;

public class OperatorUtil {
    private static final String TAG = "OperatorUtil";
    /**
     * The only owner type that isAppOwner treats as app owner.
     */
    private static final int DEVICE_OWNER_TYPE_FINANCED = 1;

    private OperatorUtil() {

    }

    public static boolean needHideAccountEntrance(@NotNull Context context) {
        return isInWorkManagedMode(context) && !isAppOwner(context);
    }

    public static boolean isInWorkManagedMode(@NotNull Context context) {
        // 墨西哥 Telcel/Claro 区域直接视为非托管模式
        if (RegionUtil.isMexicoTelcelOrClaro()) {
            return false;
        }

        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // 该方法未公开，通过反射调用
        try {
            Method method = dpm.getClass().getMethod("isDeviceManaged");
            return (Boolean) method.invoke(dpm);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            AccountLog.e(TAG, " Reflect isDeviceManaged failed: ", e);
        }
        return false;
    }

    public static boolean isAppOwner(@NotNull Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        try {
            // Gets the calling user's owner component first, then passes it to getDeviceOwnerType.
            // Only the int result decides the answer.
            ComponentName deviceOwner = (ComponentName) dpm.getClass().getMethod("getDeviceOwnerComponentOnCallingUser").invoke(dpm);
            Method getDeviceOwnerType = dpm.getClass().getMethod("getDeviceOwnerType", ComponentName.class);
            int deviceOwnerType = (int) getDeviceOwnerType.invoke(dpm, deviceOwner);
            return deviceOwnerType == DEVICE_OWNER_TYPE_FINANCED;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            XLogger.loge("OperatorUtil Reflect isDeviceManaged failed: ", e);
        }
        return false;
    }
}
