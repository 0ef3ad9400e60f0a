/*
 * Collects device and ROM facts into one JSON object for the page's getSystemInfo call. Root and
 * emulator checks come first, then the locale and android.os.Build fields. Next come values read
 * by reflection from miui.os.Build and android.os.SystemProperties, and last the provisioning flag
 * and user space id. Keys from reflection are added only when their source exists, and the
 * ro.mi.os properties only when their value is a non-empty string, so pages must treat these keys
 * as optional. The method runs synchronously and reads no input fields.
 */
package passport.jsb;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.xiaomi.accountsdk.utils.UserSpaceIdUtil;
import com.xiaomi.passport.webview.PassportJsbWebView;
import com.xiaomi.verificationsdk.internal.RootChecker;
import com.xiaomi.verificationsdk.internal.VerificationException;
import com.xiaomi.verificationsdk.internal.VirtualMachineChecker;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import account.cloud.SettingsUtils;
import jsbridge.PassportJsbMethod;
import jsbridge.PassportJsbMethodException;
import jsbridge.PassportJsbMethodResult;
import reflection.ReflectionUtils;

/**
 * <pre>
 * 获取系统信息
 *
 * 输入信息：
 * {}
 *
 * 输出信息
 * {
 *      isRooted: true or false,
 *      isVirtualMachine: true or false,
 *      locale: String,
 *      userSpaceId: int,
 *      romBuildModel: String, // Build.MODEL
 *      romBuildDevice: String, // Build.DEVICE
 *
 *      // 下面是一堆系统版本信息, 如果读取不到就不会从输出信息中出现
 *      romAndroidVersionName: String, // Build.VERSION.RELEASE
 *      romAndroidSDKCode: int, // Build.VERSION.SDK_INT
 *      romVersionName: String, // Build.VERSION.INCREMENTAL
 *      romOSVersionName: String // ro.mi.os.version.name
 *      romOSIncremental: String // ro.mi.os.version.incremental
 *      romOSVersionCode: String // ro.mi.os.version.code
 *
 *      // 下面是一堆MIUI信息, 用于帮助识别一些特定的机型, 如果读取不到就不会从输出信息中出现
 *      romMIUIVersionName: String, // MIUI版本name, 例如: 8, 8.2
 *      romMIUIIsInternational: boolean, // 是否国际版
 *      romMIUIIsTablet: boolean, // 是否平板
 *      romMIUIRegion: String, // getRegion()
 *      inMIUIProvisionStep: boolean // 是否在MIUI开机阶段
 * }
 *
 * 使用示例：
 *
 * getSystemInfo
 *
 * </pre>
 */
public class GetSystemInfoMethod extends PassportJsbMethod {
    @Override
    public String getName() {
        return "getSystemInfo";
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject data) throws PassportJsbMethodException {
        Context context = view.getContext();
        JSONObject result = new JSONObject();
        try {
            result.put("isRooted",  RootChecker.isRooted());

            try {
                // isRooted is always present, while isVirtualMachine is left out when
                // VirtualMachineChecker throws VerificationException.
                result.put("isVirtualMachine",  VirtualMachineChecker.isVirtualMachine());
            } catch(VerificationException ignore) {
                // 忽略异常
            }

            // Locale.toString gives forms such as "zh_CN" or "en_US", with an underscore, not a
            // BCP 47 tag like "zh-CN".
            result.put("locale", Locale.getDefault().toString());

            result.put("romBuildModel", Build.MODEL);
            result.put("romBuildDevice", Build.DEVICE);
            result.put("romAndroidVersionName", Build.VERSION.RELEASE);
            result.put("romAndroidSDKCode", Build.VERSION.SDK_INT);
            result.put("romVersionName", Build.VERSION.INCREMENTAL);

            // MIUI信息
            try {
                // Without miui.os.Build the whole block is skipped and all three keys are absent
                // together; if the class exists, a null reflected value still leaves its key out,
                // because JSONObject.put with a null value removes the name.
                Class miuiBuildClz = Class.forName("miui.os.Build");
                result.put("romMIUIIsInternational", ReflectionUtils.getStaticFieldValue(miuiBuildClz, "IS_INTERNATIONAL_BUILD"));
                result.put("romMIUIIsTablet", ReflectionUtils.getStaticFieldValue(miuiBuildClz, "IS_TABLET"));
                result.put("romMIUIRegion", ReflectionUtils.invokeStatic("miui.os.Build", "getRegion"));
            } catch (ClassNotFoundException ignore) {
                // 忽略这一轮
            }

            // SystemProperties is a hidden API, so it is reached by reflection; an unset property
            // comes back as an empty string, and the isEmpty check keeps such keys out.
            Object romOSIncremental = ReflectionUtils
                    .invokeStatic("android.os.SystemProperties", "get", "ro.mi.os.version.incremental");
            if (romOSIncremental instanceof String && !TextUtils.isEmpty((String) romOSIncremental)) {
                result.put("romOSIncremental", romOSIncremental);
            }

            Object romOSVersionCode = ReflectionUtils
                    .invokeStatic("android.os.SystemProperties", "get", "ro.mi.os.version.code");
            if (romOSVersionCode instanceof String && !TextUtils.isEmpty((String) romOSVersionCode)) {
                result.put("romOSVersionCode", romOSVersionCode);
            }

            Object romOSVersionName = ReflectionUtils
                    .invokeStatic("android.os.SystemProperties", "get", "ro.mi.os.version.name");
            if (romOSVersionName instanceof String && !TextUtils.isEmpty((String) romOSVersionName)) {
                result.put("romOSVersionName", romOSVersionName);
            }

            Object miuiVersionName = ReflectionUtils
                    .invokeStatic("android.os.SystemProperties", "get", "ro.miui.ui.version.name");
            // Unlike the three keys above, romMIUIVersionName is added for any String, including
            // the empty string returned when the property is unset.
            if (miuiVersionName instanceof String) {
                result.put("romMIUIVersionName", miuiVersionName);
            }

            // 0 is passed as the default for a missing setting; any value other than 1, such as 0,
            // reports inMIUIProvisionStep true.
            result.put("inMIUIProvisionStep",
                    SettingsUtils.getGlobalInt(context, Settings.Global.DEVICE_PROVISIONED, 0)
                            != 1);

            result.put("userSpaceId",
                    UserSpaceIdUtil.getUserSpaceId());

            return new PassportJsbMethodResult(result);
        } catch (JSONException e) {
            // put with literal names and these values is not expected to throw; if it does, the
            // JSONException is mapped to error code 105.
            throw new PassportJsbMethodException(105, "should never happen");
        }
    }
}
