/*
 * Caches server-provided account config per key in shared preferences and decides when to fetch it
 * again. init() loads the locale and region recorded at the last request, wipes the whole cache
 * when VERSION changes, and drops locale- or region-sensitive entries when the device setting
 * differs. Request entry points drop keys already in flight (sCurRequestingKeySet) and, in a
 * non-main process, every key; unless forced they also skip keys fetched within the last 12 hours.
 * The remaining keys get a request timestamp and an in-flight mark, and then a
 * FetchAccountConfigTask starts; its completion clears the marks and stores the results back
 * through saveConfigJsonStr.
 */
package com.xiaomi.account.config;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.account.config.AccountConfigConstants.ConfigKey;
import com.xiaomi.account.config.FetchAccountConfigTask.AccountConfigTaskListener;
import com.xiaomi.account.config.notification.NotificationConfigHelper;
import miui.os.ProcessUtils;
import com.xiaomi.account.utils.MiuiBuild;
import com.xiaomi.account.utils.SharedPreferencesHelper;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.XMPassportUtil;
import com.xiaomi.passport.utils.ExecutorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AccountConfigHelper {
    private static final String TAG = "AccountConfigHelper";
    /**
     * 配置信息变动了
     *
     * @link com.xiaomi.account.config.AccountConfigInfo
     */
    public static final String ACCOUNT_CONFIG_INFO_CHANGED = "com.xiaomi.account.account_config_info_changed";

    /**
     * 上次配置信息的请求时间
     */
    private static final String SP_KEY_CONFIG_LAST_REQUEST_TIME = "sp_key_last_request_time";

    /**
     * 此版本号不变化时，version号恒定，version号变化时 SP 数据会被清空
     */
    private static final int VERSION = 1;
    /**
     * SP 记录的上一次的 version 数据
     */
    private static final String SP_KEY_LAST_VERSION = "sp_key_last_version";

    /**
     * 配置信息的请求间隔
     */
    private static final long REQUEST_INTERVAL_TIME = 12 * 60 * 60 * 1000;//12小时间隔

    /**
     * 配置信息的 Json 格式信息存储 sp KEY
     */
    private static final String SP_KEY_CONFIG_JSON_DATA = "sp_key_config_json_data";

    /**
     * 上一次配置信息请求时的语言设置信息
     */
    private static final String SP_KEY_LAST_REQUEST_LOCAL = "sp_key_last_request_local";

    /**
     * 上一次配置信息请求时的地区设置信息
     */
    private static final String SP_KEY_LAST_REQUEST_REGION = "sp_key_last_request_region";

    /**
     * 上一次配置信息请求时的语言设置信息，用于和当前语言设置做比对
     */
    private static String sLastRequestLocal;
    /**
     * 上一次配置信息请求时的地区设置信息，用于和当前语言设置做比对
     */
    private static String sLastRequestRegion;

    /**
     * 当前正在请求的 ConfigKey 列表，用于去重请求
     */
    private static final Set<String> sCurRequestingKeySet = new HashSet<>();

    /**
     * 是否是主进程
     * null 表示还未初始化
     */
    private static Boolean sIsMainProcess = null;

    /**
     * Reads the stored locale and region into the static fields before the checks run, because
     * createSpKeyName builds every cache key name from them and the checks compare them with the
     * current device values.
     */
    public static void init() {
        sLastRequestLocal = SharedPreferencesHelper.getString(
                "sp_name_account_config_info", SP_KEY_LAST_REQUEST_LOCAL, "");
        sLastRequestRegion = SharedPreferencesHelper.getString(
                "sp_name_account_config_info", SP_KEY_LAST_REQUEST_REGION, "");
        checkVersionChanged();
        checkLocaleChanged();
        checkRegionChanged();
        NotificationConfigHelper.init();
    }

    /**
     * The stored version defaults to -1, so on the first run it differs from VERSION (1) and the
     * whole preference file is cleared before 1 is written.
     */
    private static void checkVersionChanged() {
        int lastVersion = SharedPreferencesHelper.getInt(
                "sp_name_account_config_info", SP_KEY_LAST_VERSION, -1);
        AccountLog.i(TAG, "checkVersionChanged>>>lastVersion=" + lastVersion + "   curVersion=" + VERSION);
        if (lastVersion != VERSION) {
            SharedPreferencesHelper.clearData("sp_name_account_config_info");
            SharedPreferencesHelper.putData("sp_name_account_config_info", SP_KEY_LAST_VERSION,
                    VERSION);
        }
    }

    /**
     * On a mismatch, drops the cached request time and JSON of each locale-sensitive key (in
     * sConfigKeyList only ACCOUNT_NOTIFICATION), so the next unforced check reads a last time of 0
     * and fetches again.
     */
    private static void checkLocaleChanged() {
        String curLocale = XMPassportUtil.getISOLocaleString(Locale.getDefault());
        AccountLog.i(TAG, "checkLocaleChanged>>>curLocale=" + curLocale + "   sLastRequestLocal=" + sLastRequestLocal);
        if (!curLocale.equals(sLastRequestLocal)) {
            //移除所有语言敏感类型的 KEY 缓存
            for (ConfigKey configKey : AccountConfigConstants.sConfigKeyList) {
                if (configKey.isLocaleSensitive) {
                    SharedPreferencesHelper.removeData("sp_name_account_config_info",
                            createSpKeyName(SP_KEY_CONFIG_LAST_REQUEST_TIME, configKey),
                            createSpKeyName(SP_KEY_CONFIG_JSON_DATA, configKey));
                }
            }

            // Updated only after the removal loop, so createSpKeyName still produced the old names
            // the entries were stored under; later reads and writes then use names built from the
            // new locale.
            sLastRequestLocal = curLocale;
            SharedPreferencesHelper.putData("sp_name_account_config_info",
                    SP_KEY_LAST_REQUEST_LOCAL, sLastRequestLocal);
        }
    }

    /**
     * Same steps as checkLocaleChanged for region-sensitive keys, which in sConfigKeyList is only
     * LOGIN_AND_REGISTER_FLOW.
     */
    private static void checkRegionChanged() {
        String curRegion = MiuiBuild.getRegion();
        AccountLog.i(TAG, "checkRegionChanged>>>curRegion=" + curRegion + "   sLastRequestRegion=" + sLastRequestRegion);
        if (!curRegion.equals(sLastRequestRegion)) {
            //移除所有地区敏感类型的 KEY 缓存
            for (ConfigKey configKey : AccountConfigConstants.sConfigKeyList) {
                if (configKey.isRegionSensitive) {
                    SharedPreferencesHelper.removeData("sp_name_account_config_info",
                        createSpKeyName(SP_KEY_CONFIG_LAST_REQUEST_TIME, configKey),
                        createSpKeyName(SP_KEY_CONFIG_JSON_DATA, configKey));
                }
            }

            sLastRequestRegion = curRegion;
            SharedPreferencesHelper.putData("sp_name_account_config_info",
                SP_KEY_LAST_REQUEST_REGION, sLastRequestRegion);
        }
    }

    /**
     * setPackage limits delivery of ACCOUNT_CONFIG_INFO_CHANGED to receivers in this app's own
     * package.
     */
    public static void sendConfigInfoChangedBroadcast() {
        Intent intent = new Intent(ACCOUNT_CONFIG_INFO_CHANGED);
        Context context = XMPassportSettings.getApplicationContext();
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 保存指定 ConfigKey 的 配置信息的 json 数据到 sp 本地
     *
     * @param jsonStr   json 数据
     * @param configKey ConfigKey
     */
    public static void saveConfigJsonStr(String jsonStr, ConfigKey configKey) {
        String spKey = createSpKeyName(SP_KEY_CONFIG_JSON_DATA, configKey);
        AccountLog.i(TAG, "saveConfigJsonStr>>>spKey=" + spKey + "   jsonStr=" + jsonStr);
        // An empty or null string deletes the entry instead of storing it, so getConfigJsonStr
        // then returns null and BaseConfigInfo falls back to defaults.
        if (TextUtils.isEmpty(jsonStr)) {
            SharedPreferencesHelper.removeData("sp_name_account_config_info", spKey);
        } else {
            SharedPreferencesHelper.putData("sp_name_account_config_info", spKey, jsonStr);
        }
    }

    /**
     * 从本地读取指定 ConfigKey 的配置信息的 json 数据
     * @param configKey ConfigKey
     * @return json
     */
    public static String getConfigJsonStr(ConfigKey configKey) {
        String spKey = createSpKeyName(SP_KEY_CONFIG_JSON_DATA, configKey);
        // Returns null when nothing is stored under the name built from the current locale and
        // region.
        String jsonStr = SharedPreferencesHelper.getString("sp_name_account_config_info", spKey, null);
        AccountLog.i(TAG, "getConfigJsonStr>>>spKey=" + spKey + "   jsonStr=" + jsonStr);
        return jsonStr;
    }

    /**
     * 强制异步请求语言或者地区变化了的且需要从也无信息的配置信息
     *
     * @param localeChanged  语言是否变化了
     * @param regionChanged  地区是否变化了
     */
    public static void asyncForceRequestSensitiveConfigInfo(boolean localeChanged, boolean regionChanged) {
        // Running the checks first clears the stale sensitive caches and moves the static locale
        // and region to the new values, so the forced fetch below saves under the new key names.
        if (localeChanged) {
            checkLocaleChanged();
        }
        if (regionChanged) {
            checkRegionChanged();
        }

        List<ConfigKey> sensitiveConfigList = new ArrayList<>();
        // A key flagged for both would be added once because of the else-if. Example:
        // localeChanged true and regionChanged false selects only ACCOUNT_NOTIFICATION.
        for (ConfigKey configKey : AccountConfigConstants.sConfigKeyList) {
            if (localeChanged && configKey.isLocaleSensitive) {
                sensitiveConfigList.add(configKey);
            } else if (regionChanged && configKey.isRegionSensitive) {
                sensitiveConfigList.add(configKey);
            }
        }

        AccountLog.i(TAG, "asyncForceRequestSensitiveConfigInfo>>>sensitiveConfigList=" + sensitiveConfigList);
        // Forced, so the 12-hour interval is skipped, but the in-flight and main-process filtering
        // still applies.
        asyncCheckRequestConfigInfo(true, null, sensitiveConfigList);
    }

    /**
     * 直接进入应用内，调用该方法，异步请求所有 ConfigKey 中的配置信息
     */
    public static void asyncForceRequestAllConfigInfo() {
        asyncCheckRequestConfigInfo(true, null, AccountConfigConstants.sConfigKeyList);
    }

    /**
     * 检查是否需要更新 ConfigKey 对于的配置信息，符合条件后进行异步的请求
     *
     * @param force         是否强制请求
     * @param configKeys    请求的 ConfigKey 列表
     * @param taskListener  异步 Task 的回调监听
     */
    public static FetchAccountConfigTask asyncCheckRequestConfigInfo(boolean force, AccountConfigTaskListener taskListener,
            ConfigKey... configKeys) {
        // Copies the varargs into a new ArrayList so the list overload does the work; a call with
        // no keys gives an empty list, which ends with a null task.
        return asyncCheckRequestConfigInfo(force, taskListener, new ArrayList<>(Arrays.asList(configKeys)));
    }

    /**
     * 检查是否需要更新 ConfigKey 对于的配置信息，符合条件后进行异步的请求
     *
     * @param force         是否强制请求
     * @param requestKeyList 请求的 ConfigKey 列表
     * @param taskListener  异步 Task 的回调监听
     */
    public static FetchAccountConfigTask asyncCheckRequestConfigInfo(boolean force, AccountConfigTaskListener taskListener,
            List<ConfigKey> requestKeyList) {
        // Can be null for null or empty input; that null passes through the time filter and makes
        // beginRequestConfigInfo return null, so callers must handle a null task.
        List<ConfigKey> realCanRequestKeyList = filterCurProcessCanRequestAndCurNotRequestingConfigKeyList(requestKeyList);
        if (!force) {
            //不是强制请求，则需要根据缓存数据判断是否距离上次请求达到了T指定时间的间隔了，不符合条件则从合法的列表中去除
            realCanRequestKeyList = filterIsTimeToRequestConfigKeys(realCanRequestKeyList);
        }
        AccountLog.i(TAG, "asyncCheckRequestConfigInfo>>>force=" + force + "   requestKeyList="
            + requestKeyList + "   realCanRequestKeyList=" + realCanRequestKeyList);
        return beginRequestConfigInfo(taskListener, realCanRequestKeyList);
    }

    /**
     * 过滤合法的 requestKeyList 列表和去重处理
     * @param requestKeyList    请求的 ConfigKey 列表
     * @return 过滤后合法且不需要当前正在请求的列表（去重处理用）
     */
    private static List<ConfigKey> filterCurProcessCanRequestAndCurNotRequestingConfigKeyList(List<ConfigKey> requestKeyList) {
        if (requestKeyList == null || requestKeyList.size() <= 0) {
            AccountLog.i(TAG, "filterCurProcessCanRequestAndCurNotRequestingConfigKeyList>>>requestKeyList is empty");
            return null;
        }

        // In a non-main process nothing is added below, so the result is an empty list and no
        // request starts there.
        boolean isMainProcess = isMainProcess();

        List<ConfigKey> realCanRequestKeyList = new ArrayList<>();
        for (ConfigKey requestKey : requestKeyList) {
            //需要当前正在请求的 keyList 中不包含它（去重）
            if (!sCurRequestingKeySet.contains(requestKey.value)) {
                //只有主进程才能进行下一步操作
                if (isMainProcess) {
                    realCanRequestKeyList.add(requestKey);
                }
            }
        }

        AccountLog.i(TAG, "filterCurProcessCanRequestAndCurNotRequestingConfigKeyList>>>isMainProcess=" + isMainProcess);
        return realCanRequestKeyList;
    }

    /**
     * 判断各个 ConfigKey 是否到了该请求的时间
     * @return 返回列表中的所有 ConfigKey 都是需要发起请求的
     */
    private static List<ConfigKey> filterIsTimeToRequestConfigKeys(List<ConfigKey> canRequestKeyList) {
        if (canRequestKeyList == null || canRequestKeyList.size() <= 0) {
            return null;
        }

        List<ConfigKey> needRequestKeyList = new ArrayList<>();
        for (ConfigKey configKey : canRequestKeyList) {
            String spKeyName = createSpKeyName(SP_KEY_CONFIG_LAST_REQUEST_TIME, configKey);
            // A key never requested reads 0, so passTime is the whole current epoch time and far
            // exceeds the interval; Math.abs makes a stored time ahead of the clock count by its
            // distance as well.
            long lastRequestTime = SharedPreferencesHelper.getLong(
                    "sp_name_account_config_info", spKeyName, 0L);
            long passTime = Math.abs(System.currentTimeMillis() - lastRequestTime);
            AccountLog.i(TAG, "filterIsTimeToRequestConfigKeys>>>passTime=" + passTime
                + "   spKey=" + spKeyName);
            // REQUEST_INTERVAL_TIME is 43,200,000 ms; a last request 11 hours ago gives 39,600,000
            // and the key is skipped.
            if (passTime >= REQUEST_INTERVAL_TIME) {
                //经过了足够久的时间才发起一次请求
                needRequestKeyList.add(configKey);
            }
        }
        return needRequestKeyList;
    }

    /**
     * 开始真正的异步请求某些 ConfigKey 对于的配置信息
     *
     * @param taskListener  请求者的返回数据的回调监听
     * @param requestKeyList     请求的 ConfigKey 列表
     */
    private static FetchAccountConfigTask beginRequestConfigInfo(AccountConfigTaskListener taskListener,
                                                                 List<ConfigKey> requestKeyList) {
        if (requestKeyList == null || requestKeyList.size() <= 0) {
            AccountLog.i(TAG, "beginRequestConfigInfo>>>empty keyList");
            return null;
        }

        // The request time is stamped before the fetch runs, so a failed fetch still holds off
        // unforced retries for 12 hours; the in-flight mark added here is removed in
        // FetchAccountConfigTask.onPostExecute through removeCurRequestingConfigKeys.
        for (ConfigKey configKey : requestKeyList) {
            updateLastRequestConfigTime(configKey);
            //记录正在请求的 key，防止重复多次请求消耗资源
            sCurRequestingKeySet.add(configKey.value);
        }

        FetchAccountConfigTask task = new FetchAccountConfigTask(taskListener, requestKeyList);
        task.executeOnExecutor(ExecutorUtil.getExecutor());
        // Returned so the caller can stop it with cancelAndRelease.
        return task;
    }

    /**
     * 请求结束时，移除那些开始时存入的正在请求的 key 列表
     *
     * @param requestKeyList 请求结束的 ConfigKey 列表
     */
    public static void removeCurRequestingConfigKeys(List<ConfigKey> requestKeyList) {
        // Marks are matched by ConfigKey.value, the same string added in beginRequestConfigInfo.
        if (requestKeyList == null || requestKeyList.size() <= 0) {
            return;
        }
        for (ConfigKey configKey : requestKeyList) {
            sCurRequestingKeySet.remove(configKey.value);
        }
    }

    /**
     * 记录 ConfigKey 的last 请求时间
     *
     * @param configKey ConfigKey
     */
    private static void updateLastRequestConfigTime(ConfigKey configKey) {
        String spKeyName = createSpKeyName(SP_KEY_CONFIG_LAST_REQUEST_TIME, configKey);
        AccountLog.i(TAG, "updateLastRequestConfigTime>>>spKey=" + spKeyName);
        SharedPreferencesHelper.putData("sp_name_account_config_info", spKeyName,
                System.currentTimeMillis());
    }

    /**
     * 是否主进程
     */
    private static boolean isMainProcess() {
        // Resolved once and cached in sIsMainProcess; an empty process name counts as the main
        // process, otherwise the name must equal the package name.
        if (sIsMainProcess == null) {
            String processName = ProcessUtils.getProcessNameByPid(android.os.Process.myPid());
            String packageName = XiaomiAccountApp.getApp().getPackageName();
            sIsMainProcess = TextUtils.isEmpty(processName) || packageName.equals(processName);
            AccountLog.i(TAG, "isMainProcess>>>processName=" + processName + "   packageName=" + packageName);
        }
        return sIsMainProcess;
    }

    /**
     * 组装完整的 SP Key 名字
     *
     * @param headKey   Key 的头部名称
     * @param configKey ConfigKey
     * @return 整个复合 Key: prefix_locale_region_value
     */
    private static String createSpKeyName(String headKey, ConfigKey configKey) {
        // Example: CLOUD_STATUS gives sp_key_config_json_data_ignore_ignore_cloudStatus, while
        // ACCOUNT_NOTIFICATION with stored locale L gives
        // sp_key_config_json_data_L_ignore_accountNotification. Because locale and region come
        // from the static fields, changing those fields moves sensitive keys to new names.
        return headKey
                + (configKey.isLocaleSensitive ? "_" + sLastRequestLocal : "_ignore")
                + (configKey.isRegionSensitive ? "_" + sLastRequestRegion : "_ignore")
                + "_" + configKey.value;
    }

}
