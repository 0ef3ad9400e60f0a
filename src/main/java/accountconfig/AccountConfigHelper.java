/*
 * Caches server configuration JSON per ConfigKey in the preferences file
 * "sp_name_account_config_info" and decides when each key may be fetched again. init restores the
 * last locale and region, then clears stale entries after a version, locale or region change.
 * requestConfigs filters keys by process, in-flight state and a one-day interval; startRequest
 * then stamps the remaining keys and launches a FetchAccountConfigTask. Stored key names embed the
 * locale and/or region for sensitive ConfigKeys, so init must set sLastRequestLocale and
 * sLastRequestRegion before any read or write. The requestingKeys set is shared with the task,
 * which empties it when the fetch ends or is cancelled.
 */
package accountconfig;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.passport.utils.ExecutorUtil;

import app.util.LocaleUtils;
import common.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import account.cloud.BuildInfo;
import account.cloud.ProcessNameUtils;
import account.cloud.SharedPrefsUtils;
import account.notification.NotificationConfigHelper;

public abstract class AccountConfigHelper {
    private static final String SP_KEY_CONFIG_JSON_DATA = "sp_key_config_json_data";
    private static final String SP_KEY_IGNORE = "_ignore";
    private static final String SP_KEY_LAST_REQUEST_LOCAL = "sp_key_last_request_local";
    private static final String SP_KEY_LAST_REQUEST_REGION = "sp_key_last_request_region";
    private static final String SP_KEY_LAST_REQUEST_TIME = "sp_key_last_request_time";
    /**
     * Locale and region that the cached entries were last keyed under. Both are restored from
     * prefs by init and are reassigned only when a check sees a different current value.
     */
    private static String sLastRequestLocale;
    private static String sLastRequestRegion;
    /**
     * Server keys of fetches now in flight. startRequest fills it and clearRequesting empties it;
     * filterProcessRequestable consults it so requestConfigs skips a key that is already being
     * fetched, even when forced.
     */
    private static final Set requestingKeys = new HashSet();
    /**
     * Cached main-process answer; null until isMainProcess first runs.
     */
    private static Boolean sIsMainProcess = null;

    /**
     * Builds prefix + locale part + region part + "_" + serverKey, where an insensitive part
     * becomes "_ignore". Example: for ACCOUNT_NOTIFICATION (locale-sensitive only) with
     * sLastRequestLocale "en_US", the JSON key is
     * "sp_key_config_json_data_en_US_ignore_accountNotification". Before init the statics are null
     * and are concatenated as the text "null".
     */
    private static String buildSpKey(String prefix, ConfigKey key) {
        return prefix + (key.localeSensitive ? "_" + sLastRequestLocale : SP_KEY_IGNORE) + (key.regionSensitive ? "_" + sLastRequestRegion : SP_KEY_IGNORE) + "_" + key.serverKey;
    }

    /**
     * Tells receivers in this app's own package which server keys just changed. setPackage limits
     * delivery to that package, and the extra carries serverKey strings, not enum names.
     */
    public static void broadcastConfigChanged(List keys) {
        Intent intent = new Intent("com.xiaomi.account.account_config_info_changed");
        Context appContext = AccountSdkConfig.getApplicationContext();
        intent.setPackage(appContext.getPackageName());
        ArrayList<String> mKeyStrList = new ArrayList<>();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            mKeyStrList.add(((ConfigKey) it.next()).serverKey);
        }
        intent.putStringArrayListExtra("extra_update_configs", mKeyStrList);
        appContext.sendBroadcast(intent);
    }

    /**
     * Compares the current default locale with the locale the entries were keyed under. On a
     * change, it deletes the timestamp and JSON of every locale-sensitive key while
     * sLastRequestLocale still holds the old value, because buildSpKey must rebuild the old key
     * names to find them. Only afterwards is the new locale stored, so those keys read as absent
     * and are due for a request.
     */
    private static void checkLocaleChanged() {
        String curLocal = LocaleUtils.getLocaleString(Locale.getDefault());
        Logger.log("AccountConfigHelper", "checkLocaleChanged>>>curLocale=" + curLocal + "   sLastRequestLocal=" + sLastRequestLocale);
        if (!curLocal.equals(sLastRequestLocale)) {
            ConfigKey[] values = ConfigKey.values();
            int length = values.length;
            int i = 0;
            while (i < length) {
                ConfigKey configKey = values[i];
                if (configKey.localeSensitive) {
                    SharedPrefsUtils.removeKeys("sp_name_account_config_info", buildSpKey(SP_KEY_LAST_REQUEST_TIME, configKey), buildSpKey(SP_KEY_CONFIG_JSON_DATA, configKey));
                }
                i++;
            }
            // Assigned after the loop; assigning it first would make the removals target the new
            // locale's keys instead of the old ones.
            String curLocal2 = sLastRequestLocale = curLocal;
            SharedPrefsUtils.putValue("sp_name_account_config_info", SP_KEY_LAST_REQUEST_LOCAL, curLocal2);
        }
    }

    /**
     * Same scheme as checkLocaleChanged, applied to region-sensitive keys and keyed on
     * BuildInfo.getRegion().
     */
    private static void checkRegionChanged() {
        String curRegion = BuildInfo.getRegion();
        Logger.log("AccountConfigHelper", "checkRegionChanged>>>curRegion=" + curRegion + "   sLastRequestRegion=" + sLastRequestRegion);
        if (!curRegion.equals(sLastRequestRegion)) {
            ConfigKey[] values = ConfigKey.values();
            int length = values.length;
            int i = 0;
            while (i < length) {
                ConfigKey configKey = values[i];
                if (configKey.regionSensitive) {
                    SharedPrefsUtils.removeKeys("sp_name_account_config_info", buildSpKey(SP_KEY_LAST_REQUEST_TIME, configKey), buildSpKey(SP_KEY_CONFIG_JSON_DATA, configKey));
                }
                i++;
            }
            String curRegion2 = sLastRequestRegion = curRegion;
            SharedPrefsUtils.putValue("sp_name_account_config_info", SP_KEY_LAST_REQUEST_REGION, curRegion2);
        }
    }

    /**
     * Keeps a schema number in the prefs. Any stored value other than 4, including the -1 default
     * when nothing was saved, wipes the whole file (cached JSON, timestamps and the saved locale
     * and region) and then records 4.
     */
    private static void checkVersionChanged() {
        int lastVersion = SharedPrefsUtils.getInt("sp_name_account_config_info", "sp_key_last_version", -1);
        Logger.log("AccountConfigHelper", "checkVersionChanged>>>lastVersion=" + lastVersion + "   curVersion=4");
        if (lastVersion != 4) {
            SharedPrefsUtils.clearPrefs("sp_name_account_config_info");
            SharedPrefsUtils.putValue("sp_name_account_config_info", "sp_key_last_version", 4);
        }
    }

    /**
     * Drops the given keys from requestingKeys so later requests may include them again; null or
     * empty input does nothing.
     */
    public static void clearRequesting(List keys) {
        if (keys != null && keys.size() > 0) {
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                ConfigKey key = (ConfigKey) it.next();
                requestingKeys.remove(key.serverKey);
            }
        }
    }

    /**
     * Keeps keys whose last request stamp is at least 86,400,000 ms (one day) away from now. The
     * difference is taken as an absolute value, so a stamp in the future counts the same way, and
     * a missing stamp reads as 0 and is always due. Example: a stamp 25 hours old gives 90,000,000
     * and passes; one 2 hours ahead gives 7,200,000 and fails. Returns null for null or empty
     * input.
     */
    private static List filterDueForRequest(List keys) {
        if (keys != null && keys.size() > 0) {
            List<ConfigKey> mDueForRequestKeys = new ArrayList<>();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                ConfigKey key = (ConfigKey) it.next();
                String spKey = buildSpKey(SP_KEY_LAST_REQUEST_TIME, key);
                long lastRequestTime = SharedPrefsUtils.getLong2("sp_name_account_config_info", spKey, 0L);
                long curTime3 = System.currentTimeMillis();
                long passTime = curTime3 - lastRequestTime;
                if (passTime < 0) {
                    passTime = -passTime;
                }
                StringBuilder append = new StringBuilder().append("filterIsTimeToRequestConfigKeys>>>passTime=").append(passTime).append("   spKey=");
                Logger.log("AccountConfigHelper", append.append(spKey).toString());
                // request again once a day at most
                if (passTime >= 86400000) {
                    mDueForRequestKeys.add(key);
                }
            }
            keys = mDueForRequestKeys;
            return keys;
        }
        return null;
    }

    /**
     * Returns the keys not already in flight, but only in the main process; in any other process
     * the result is an empty list, so nothing is fetched. Null or empty input yields null, which
     * startRequest treats like an empty list.
     */
    private static List filterProcessRequestable(List keys) {
        if (keys != null && keys.size() > 0) {
            boolean isMainProcessTemp = isMainProcess();
            List mCurProcessCanRequestKeys = new ArrayList();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                ConfigKey configKey = (ConfigKey) it.next();
                if (!isRequesting(configKey) && isMainProcessTemp) {
                    mCurProcessCanRequestKeys.add(configKey);
                }
            }
            Logger.log("AccountConfigHelper", "filterCurProcessCanRequestAndCurNotRequestingConfigKeyList>>>isMainProcess=" + isMainProcessTemp);
            return mCurProcessCanRequestKeys;
        } else {
            Logger.log("AccountConfigHelper", "filterCurProcessCanRequestAndCurNotRequestingConfigKeyList>>>requestKeyList is empty");
            return null;
        }
    }

    /**
     * Reads the cached JSON under the key built from the current locale and region state; returns
     * null when nothing is stored.
     */
    public static String getConfigJsonStr(ConfigKey key) {
        String spKey = buildSpKey(SP_KEY_CONFIG_JSON_DATA, key);
        String jsonStr = SharedPrefsUtils.getString2("sp_name_account_config_info", spKey, null);
        Logger.log("AccountConfigHelper", "getConfigJsonStr>>>spKey=" + spKey + "   jsonStr=" + jsonStr);
        return jsonStr;
    }

    /**
     * Loads the last locale and region into the statics that buildSpKey uses, then runs the
     * version check before the locale and region checks, and initializes NotificationConfigHelper
     * last.
     */
    public static void init() {
        String lastLocale = SharedPrefsUtils.getString2("sp_name_account_config_info", SP_KEY_LAST_REQUEST_LOCAL, "");
        sLastRequestLocale = lastLocale;
        String lastRegion = SharedPrefsUtils.getString2("sp_name_account_config_info", SP_KEY_LAST_REQUEST_REGION, "");
        sLastRequestRegion = lastRegion;
        checkVersionChanged();
        checkLocaleChanged();
        checkRegionChanged();
        NotificationConfigHelper.init();
    }

    /**
     * Looks up by serverKey, the same string that startRequest adds.
     */
    public static boolean isRequesting(ConfigKey key) {
        return requestingKeys.contains(key.serverKey);
    }

    /**
     * Asks ProcessNameUtils once and caches the Boolean; later calls return the cached value.
     */
    private static boolean isMainProcess() {
        if (sIsMainProcess == null) {
            boolean isInMainProcess = ProcessNameUtils.isInMainProcess();
            String processName = ProcessNameUtils.getProcessName();
            sIsMainProcess = Boolean.valueOf(isInMainProcess);
            Logger.log("AccountConfigHelper", "isMainProcess>>>processName=" + processName);
        }
        return sIsMainProcess.booleanValue();
    }

    /**
     * Each flagged check clears stale sensitive entries, and does nothing if the stored value
     * already matches. Then every key sensitive to a flagged change is force-requested: this skips
     * the one-day interval, but the process and in-flight filters still apply.
     */
    public static void onRegionOrLanguageChanged(boolean isLocaleChanged, boolean isRegionChanged) {
        Log.i("OMNI", "onReceive: RegionOrLanguageChangedReceiver step2");
        if (isLocaleChanged) {
            checkLocaleChanged();
        }
        Log.i("OMNI", "onReceive: RegionOrLanguageChangedReceiver step3");
        if (isRegionChanged) {
            checkRegionChanged();
        }
        Log.i("OMNI", "onReceive: RegionOrLanguageChangedReceiver step4");
        List<ConfigKey> changedKeys = new ArrayList<>();
        ConfigKey[] values = ConfigKey.values();
        int length = values.length;
        int i = 0;
        while (i < length) {
            ConfigKey configKey = values[i];
            // The else-if adds a key sensitive to both changes at most once.
            if (isLocaleChanged && configKey.localeSensitive) {
                changedKeys.add(configKey);
            } else if (isRegionChanged && configKey.regionSensitive) {
                changedKeys.add(configKey);
            }
            i++;
        }
        Logger.log("AccountConfigHelper", "asyncForceRequestSensitiveConfigInfo>>>sensitiveConfigList=" + changedKeys);
        // With neither flag set the list is empty, so startRequest only logs and returns null.
        requestConfigs(true, null, changedKeys);
        Log.i("OMNI", "onReceive: RegionOrLanguageChangedReceiver step5");
    }

    /**
     * Deletes the cached JSON so the next ConfigHandler.load for this key falls back to its
     * defaults.
     */
    public static void removeConfigJsonStr(ConfigKey key) {
        String spKey = buildSpKey(SP_KEY_CONFIG_JSON_DATA, key);
        Logger.log("AccountConfigHelper", "removeConfigJsonStr>>>spKey=" + spKey);
        SharedPrefsUtils.removeKeys("sp_name_account_config_info", spKey);
    }

    /**
     * Filters by process and in-flight state first; unless force is set, it also drops keys
     * requested within the last day. Example: a non-forced request for [PUSH, FIDO2], where PUSH
     * was stamped an hour ago, sends only FIDO2. Returns the started task, or null when no key
     * survived, in which case callback.onCancelled runs.
     */
    public static FetchAccountConfigTask requestConfigs(boolean force, FetchAccountConfigTask.Callback callback, List requestKeyList) {
        List realCanRequestKeyList = filterProcessRequestable(requestKeyList);
        if (!force) {
            realCanRequestKeyList = filterDueForRequest(realCanRequestKeyList);
        }
        Logger.log("AccountConfigHelper", "asyncCheckRequestConfigInfo>>>force=" + force + "   requestKeyList=" + requestKeyList + "   realCanRequestKeyList=" + realCanRequestKeyList);
        return startRequest(callback, realCanRequestKeyList);
    }

    /**
     * Non-forced request for every ConfigKey with no callback; the daily interval limits which
     * keys are actually fetched.
     */
    public static void requestAll() {
        requestConfigsFor(false, null, ConfigKey.values());
    }

    /**
     * Forced request for every ConfigKey, ignoring the daily interval.
     */
    public static void forceRequestAll() {
        requestConfigsFor(true, null, ConfigKey.values());
    }

    /**
     * Copies the varargs into a new ArrayList, so the task holds a mutable list that is
     * independent of the caller's array.
     */
    public static FetchAccountConfigTask requestConfigsFor(boolean force, FetchAccountConfigTask.Callback callback, ConfigKey... keys) {
        return requestConfigs(force, callback, new ArrayList(Arrays.asList(keys)));
    }

    /**
     * Stamps each key's request time and marks it in flight before the task starts. As a result, a
     * non-forced request for the same key within a day is filtered out even if this fetch fails.
     * The task runs on ExecutorUtil's executor; with no keys, this method reports onCancelled and
     * returns null.
     */
    private static FetchAccountConfigTask startRequest(FetchAccountConfigTask.Callback callback, List realCanRequestKeyList) {
        if (realCanRequestKeyList != null && realCanRequestKeyList.size() > 0) {
            Iterator it = realCanRequestKeyList.iterator();
            while (it.hasNext()) {
                ConfigKey key = (ConfigKey) it.next();
                updateLastRequestTime(key);
                requestingKeys.add(key.serverKey);
            }
            FetchAccountConfigTask fetchAccountConfigTask = new FetchAccountConfigTask(callback, realCanRequestKeyList);
            fetchAccountConfigTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
            return fetchAccountConfigTask;
        }
        Logger.log("AccountConfigHelper", "beginRequestConfigInfo>>>empty keyList");
        if (callback != null) {
            callback.onCancelled();
        }
        return null;
    }

    /**
     * Writes the JSON under the current locale and region key; an empty or null string removes the
     * entry instead, so it reads back as null.
     */
    public static void saveConfigJsonStr(String jsonStr, ConfigKey key) {
        String spKey = buildSpKey(SP_KEY_CONFIG_JSON_DATA, key);
        Logger.log("AccountConfigHelper", "saveConfigJsonStr>>>spKey=" + spKey + "   jsonStr=" + jsonStr);
        if (TextUtils.isEmpty(jsonStr)) {
            SharedPrefsUtils.removeKeys("sp_name_account_config_info", spKey);
        } else {
            SharedPrefsUtils.putValue("sp_name_account_config_info", spKey, jsonStr);
        }
    }

    /**
     * Records the current time in ms; filterDueForRequest measures the one-day interval from this
     * stamp.
     */
    private static void updateLastRequestTime(ConfigKey key) {
        String spKey = buildSpKey(SP_KEY_LAST_REQUEST_TIME, key);
        Logger.log("AccountConfigHelper", "updateLastRequestConfigTime>>>spKey=" + spKey);
        SharedPrefsUtils.putValue("sp_name_account_config_info", spKey, System.currentTimeMillis());
    }
}
