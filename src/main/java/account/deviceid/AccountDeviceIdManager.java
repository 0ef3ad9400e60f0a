/*
 * Produces and keeps one device identifier for the account SDK inside a lazily created singleton.
 * The constructor may migrate a legacy id, then loads the saved id, source and generation time
 * from private SharedPreferences, and discards all three when needReGenerateDeviceId finds them
 * stale. getDeviceId returns the in-memory id or, under the class lock, runs generateDeviceId.
 * That method tries, in order, a custom provider, the system account, the telephony id, OAID,
 * Android ID and a random UUID. Whether a local-source id is written to preferences depends on
 * system-account support, and after generation pending account-login events are uploaded once a
 * saved id exists.
 */
package account.deviceid;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.service.DeviceInfoFetcher;
import com.xiaomi.accountsdk.service.DeviceInfoResult;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.AccountLoginUploader;
import com.xiaomi.passport.utils.LogoutInvalidateServiceTokenHelper;
import com.xiaomi.verificationsdk.internal.ThreadUtils;

import common.Logger;

import privacy.PrivacyInfoProvider;
import privacy.PrivacyInfoType;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AccountDeviceIdManager {

    /**
     * Read only during construction and in needReGenerateDeviceId; while false, the legacy id is
     * neither migrated nor kept.
     */
    private static boolean legacyIdEnabled = false;

    private final Context context;
    private volatile static AccountDeviceIdManager instance = null;
    /**
     * Being static, it can be set before the singleton exists, and it is consulted on every
     * generation.
     */
    private static DeviceIdProvider customDeviceIdGetter;
    private final static ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Volatile so the unlocked read in getDeviceId sees values written inside syncGetDeviceId's
     * lock; deviceIdSource is also set as a side effect of the getters called during generation.
     */
    private volatile String deviceId;
    private volatile DeviceIdSource deviceIdSource;
    private volatile long deviceIdGenerateTime;


    private AccountDeviceIdManager() {
        context = AccountSdkConfig.getApplicationContext();

        // Migration runs before the loads so that an id it saves is picked up by them.
        migrateOldDeviceId();
        deviceId = loadSavedDeviceId();
        int deviceIdSourceVal = loadDeviceIdSource();
        deviceIdSource = DeviceIdSource.fromCode(deviceIdSourceVal);
        deviceIdGenerateTime = loadDeviceIdGenerateTime();

        boolean isNeedReGet = needReGenerateDeviceId(deviceId, deviceIdSource, deviceIdGenerateTime);
        Logger.info("AccountDeviceIdManager", "init>>>mDeviceId=" + deviceId + "  mDeviceIdSource=" + deviceIdSource +
                "  mDeviceIdGenerateTime=" + deviceIdGenerateTime + "  isNeedReGet=" + isNeedReGet + "  deviceIdSourceValue=" + deviceIdSourceVal);

        // 需要重新获取时，清理本地保存的 id
        if (isNeedReGet) {
            // Emptying the fields makes the next getDeviceId regenerate, and clearing preferences
            // stops a later process start from reloading the stale values.
            deviceId = null;
            deviceIdSource = null;
            deviceIdGenerateTime = 0;
            clearDeviceIdCache();
        }
    }

    /**
     * Double-checked locking on the volatile instance; the first caller also pays for the
     * preference reads and the reset check in the constructor.
     */
    public static AccountDeviceIdManager getInstance() {
        if (instance == null) {
            synchronized (AccountDeviceIdManager.class) {
                if (instance == null) {
                    instance = new AccountDeviceIdManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("sp_name_passport_sdk_account_dev", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferencesEditor() {
        return getPreferences().edit();
    }

    /**
     * Stamps the generation time both in memory and on disk; needReGenerateDeviceId compares this
     * stamp against its five-day limit. The deviceId and deviceIdSource fields are left to the
     * caller, and apply writes asynchronously.
     */
    private void saveDeviceId(String deviceId, DeviceIdSource deviceIdSource) {
        deviceIdGenerateTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putString("deviceId", deviceId);
        editor.putInt("deviceIdSource", deviceIdSource.code);
        editor.putLong("deviceIdGenerateTime", deviceIdGenerateTime);
        editor.apply();
    }

    public static void setCustomDeviceIdGetter(DeviceIdProvider customDeviceIdGetter) {
        // The argument must be non-null, because its class name is read for the log before it is
        // stored.
        Logger.info("AccountDeviceIdManager", "setCustomAccountDeviceIdGetter>>>" + customDeviceIdGetter.getClass().getName());
        AccountDeviceIdManager.customDeviceIdGetter = customDeviceIdGetter;
    }

    /**
     * 按优先级获取设备号，该方法不会在内存中缓存设备号
     */
    private synchronized String generateDeviceId() {

        // 1. 优先使用客户提供的 id
        String deviceIdTemp = getCustomDeviceId();
        // A custom id is only truncated and never written to preferences; getCustomDeviceId has
        // already set its source.
        if (!TextUtils.isEmpty(deviceIdTemp)) {
            Logger.info("AccountDeviceIdManager", "getHashedDeviceId>>>use device id: custom");
            return truncateDeviceId(deviceIdTemp);
        }
        // 2. 尝试由系统账号获得id
        boolean isSupportSystemAccountDevId = DeviceInfoFetcher.isSupportSystemAccountDeviceId(context);
        Logger.info("AccountDeviceIdManager", "getHashedDeviceId>>>isSupportSystemAccountDevId=" + isSupportSystemAccountDevId);
        deviceIdTemp = getSystemAccountDeviceId(isSupportSystemAccountDevId);
        if (!TextUtils.isEmpty(deviceIdTemp)) {
            Logger.info("AccountDeviceIdManager", "getHashedDeviceId>>>use device id: system account");
            // getSystemAccountDeviceId set the source from the reported status; only these four
            // sources are persisted, and any other is truncated and returned without being stored.
            if (deviceIdSource == DeviceIdSource.SYSTEM_ACCOUNT_FROM_IOT_ID ||
                    deviceIdSource == DeviceIdSource.SYSTEM_ACCOUNT_FROM_LOCAL_OAID ||
                    deviceIdSource == DeviceIdSource.SYSTEM_ACCOUNT_FROM_FIND_DEVICE ||
                    deviceIdSource == DeviceIdSource.SYSTEM_ACCOUNT_FROM_OLD_VERSION) {
                return truncateAndSave(deviceIdTemp, deviceIdSource);
            }
            return truncateDeviceId(deviceIdTemp);
        }
        // 3. 客户端本地来源的 id
        deviceIdTemp = getTelephonyDeviceId();
        if (!TextUtils.isEmpty(deviceIdTemp)) {
            Logger.info("AccountDeviceIdManager", "getHashedDeviceId>>>use device id: privacy device id");
            deviceIdSource = DeviceIdSource.SDK_LOCAL_FROM_TELEPHONY_SERVICE;
            // When the system account supports ids, local fallbacks are held in memory only and
            // nothing is written; otherwise the local id is saved for later runs.
            return isSupportSystemAccountDevId ? truncateDeviceId(deviceIdTemp) : truncateAndSave(deviceIdTemp, deviceIdSource);
        }
        deviceIdTemp = getOaidBasedId();
        if (!TextUtils.isEmpty(deviceIdTemp)) {
            Logger.info("AccountDeviceIdManager", "getHashedDeviceId>>>use device id: privacy OAID id");
            deviceIdSource = DeviceIdSource.SDK_LOCAL_FROM_OAID;
            return isSupportSystemAccountDevId ? truncateDeviceId(deviceIdTemp) : truncateAndSave(deviceIdTemp, deviceIdSource);
        }
        deviceIdTemp = getAndroidIdBasedId();
        if (!TextUtils.isEmpty(deviceIdTemp)) {
            Logger.info("AccountDeviceIdManager", "getHashedDeviceId>>>use device id: privacy android id");
            deviceIdSource = DeviceIdSource.SDK_LOCAL_FROM_ANDROID_ID;
            return isSupportSystemAccountDevId ? truncateDeviceId(deviceIdTemp) : truncateAndSave(deviceIdTemp, deviceIdSource);
        }
        // The random form is the prefix plus a 36-character UUID, 44 characters in all, so
        // truncation never shortens it.
        deviceIdTemp = generateRandomDeviceId();
        deviceIdSource = DeviceIdSource.SDK_LOCAL_FROM_RANDOM;
        Logger.info("AccountDeviceIdManager", "getHashedDeviceId>>>use device id: random");
        return isSupportSystemAccountDevId ? truncateDeviceId(deviceIdTemp) : truncateAndSave(deviceIdTemp, deviceIdSource);
    }

    /**
     * 从系统账号获取设备号，在主线程、不支持或获取失败时返回 null
     */
    private String getSystemAccountDeviceId(boolean isSupportSystemAccountDevId) {
        // The fetch loop below can block and sleep between retries, so the main thread gets null
        // and generation moves on to local sources.
        boolean isMainThread = ThreadUtils.isMainThread();
        if (isMainThread) {
            Logger.info("AccountDeviceIdManager", "getDeviceIdFromXiaomiSystemAccount>>>is in main thread");
            return null;
        }
        if (!isSupportSystemAccountDevId) {
            return null;
        }

        DeviceInfoResult deviceInfoResult = null;
        int retryCount = 0;
        // At most three fetches are made. After the first and second, a timeout retries at once
        // and a permission or execution error retries after a one-second sleep; any other result,
        // or a null result, ends the loop. Example: timeout, timeout, timeout gives retryCount 1,
        // 2, 3, and the third pass breaks with the timeout result, which the check below rejects.
        while (true) {
            deviceInfoResult = DeviceInfoFetcher.fetchDeviceInfo(context, "passport", 1, 5000, true);
            Logger.info("AccountDeviceIdManager", "getDeviceIdFromXiaomiSystemAccount>>>errorCode=" + (deviceInfoResult != null ? deviceInfoResult.errorCode : "null"));
            retryCount++;
            if (retryCount < 3 && deviceInfoResult != null) {
                if (deviceInfoResult.errorCode == DeviceInfoResult.ErrorCode.ERROR_TIME_OUT) continue;
                if (deviceInfoResult.errorCode == DeviceInfoResult.ErrorCode.ERROR_APP_PERMISSION_FORBIDDEN || deviceInfoResult.errorCode == DeviceInfoResult.ErrorCode.ERROR_EXECUTION_EXCEPTION) {
                    Logger.info("AccountDeviceIdManager", "getDeviceIdFromXiaomiSystemAccount>>>has no permission, retry " + retryCount);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        // An interrupted sleep is only logged, and the retry still happens.
                        Logger.warn("AccountDeviceIdManager", "getDeviceIdFromXiaomiSystemAccount>>>has no permission, err  ", ex);
                    }
                    continue;
                }
            }
            break;
        }

        if (deviceInfoResult != null && deviceInfoResult.deviceInfo != null && deviceInfoResult.errorCode == DeviceInfoResult.ErrorCode.ERROR_NONE) {
            String deviceId = deviceInfoResult.deviceInfo.getString("hashed_device_id");
            if (!TextUtils.isEmpty(deviceId)) {
                // A result without a status code defaults to SYSTEM_ACCOUNT_FROM_OLD_VERSION.
                // generateDeviceId persists that source, and needReGenerateDeviceId expires it
                // after five days.
                deviceIdSource = DeviceIdSource.fromCode(deviceInfoResult.deviceInfo.getInt("system_account_get_device_id_status", DeviceIdSource.SYSTEM_ACCOUNT_FROM_OLD_VERSION.code));
                return deviceId;
            }
        }

        return null;
    }

    private long loadDeviceIdGenerateTime() {
        return getPreferences().getLong("deviceIdGenerateTime", 0);
    }

    private int loadDeviceIdSource() {
        return getPreferences().getInt("deviceIdSource", 0);
    }

    /**
     * Returns true when the account manager asks for a reset, the id is empty, or the source is
     * null. It also returns true when an old-version system-account id is more than five days from
     * now in either direction (Math.abs), or when a legacy-SDK id is present while legacyIdEnabled
     * is false. Example: an id generated at T and checked at T plus 6 days gives 518,400,000 ms,
     * which exceeds 432,000,000 ms, so it is regenerated.
     */
    private boolean needReGenerateDeviceId(String deviceId, DeviceIdSource deviceIdSource, long deviceIdGenerateTime) {
        // 以下情况需要重新生成设备号：没有保存的设备号或来源；来源为旧版系统账号且超过五天；未启用旧设备号时来源为旧 sdk
        boolean isNeedReGet = AccountManagerHelper.isNeedResetDeviceId(context) ||
                TextUtils.isEmpty(deviceId) || deviceIdSource == null || (deviceIdSource == DeviceIdSource.SYSTEM_ACCOUNT_FROM_OLD_VERSION &&
                Math.abs(System.currentTimeMillis() - deviceIdGenerateTime) > TimeUnit.DAYS.toMillis(5)) || (!legacyIdEnabled && deviceIdSource == DeviceIdSource.OLD_SDK_GENERATE_DEVICE_ID);
        return isNeedReGet;
    }

    private void clearDeviceIdCache() {
        SharedPreferences.Editor editor = getPreferencesEditor();
        // Wipes every key in this preferences file, not only the three id keys.
        editor.clear();
        editor.apply();
    }

    private void tryUploadAccountLoginSids() {
        // Reads preferences rather than the field, so an id kept only in memory (custom, or local
        // while the system account is supported) uploads nothing.
        boolean isDeviceIdExists = !TextUtils.isEmpty(loadSavedDeviceId());
        // 设备号还没有保存时，不上传账号登录事件
        if (!isDeviceIdExists) {
            return;
        }

        Set<String> uploadAccountLoginSids = LogoutInvalidateServiceTokenHelper.getServiceIds(context);
        Logger.info("AccountDeviceIdManager", "tryUploadAccountLogin>>>uploadAccountLoginSids=" + uploadAccountLoginSids);
        if (uploadAccountLoginSids == null) {
            return;
        }

        Account account = AccountManagerHelper.get(context).getXiaomiAccount();
        if (account == null) {
            return;
        }
        // One upload is made per stored service id, all under the current account's name.
        for (String needUploadSid : uploadAccountLoginSids) {
            AccountLoginUploader.uploadAccountLogin(account.name, needUploadSid);
        }
    }

    private void migrateOldDeviceId() {
        // 启用旧设备号时，迁移旧版 sdk 保存的设备号
        if (!legacyIdEnabled) {
            return;
        }
        SharedPreferences oldDeviceIdSharedPreferences = context.getSharedPreferences("deviceId", Context.MODE_PRIVATE);
        String oldDeviceId = oldDeviceIdSharedPreferences.getString("hashedDeviceId", null);
        Logger.info("AccountDeviceIdManager", "loadOldDeviceId>>>oldDeviceId=" + oldDeviceId);
        if (TextUtils.isEmpty(oldDeviceId)) {
            return;
        }
        // Copies the legacy id under the OLD_SDK_GENERATE_DEVICE_ID source, then removes it from
        // the legacy file so the migration happens only once.
        saveDeviceId(oldDeviceId, DeviceIdSource.OLD_SDK_GENERATE_DEVICE_ID);
        oldDeviceIdSharedPreferences.edit().remove("hashedDeviceId").apply();
    }

    private String getCustomDeviceId() {
        if (customDeviceIdGetter == null) {
            return null;
        }
        DeviceIdProvider.DeviceId deviceIdResult = customDeviceIdGetter.getDeviceId();
        // On the WEAR platform the provider's id is used as given; elsewhere it becomes
        // ShortSha1Digest's 16-character SHA-1 prefix, which is null for a null id, so the caller
        // falls through to the next source.
        String deviceId = AccountSdkConfig.getPlatform() == AccountSdkConfig.Platform.WEAR ? deviceIdResult.id : ShortSha1Digest.shortSha1(deviceIdResult.id);
        if (!TextUtils.isEmpty(deviceId)) {
            // The source changes only on success, so an empty custom id leaves deviceIdSource
            // untouched.
            deviceIdSource = deviceIdResult.source;
        }
        return deviceId;
    }

    /**
     * Generate random device id
     */
    private String generateRandomDeviceId() {
        return String.format("%s%s", "android_", UUID.randomUUID().toString());
    }

    // 内存中有设备号时直接返回，否则同步生成
    public String getDeviceId() {
        // The main-thread call is only logged with a stack trace and still proceeds; the
        // system-account step then returns null.
        if (ThreadUtils.isMainThread()) {
            Logger.warn("AccountDeviceIdManager", "getDeviceId>>>get device id in main thread", new Exception());
        }
        if (!TextUtils.isEmpty(deviceId)) { // 当内存中有值时，直接使用，最佳效率
            return deviceId;
        }
        // 当没有时，同步获取
        return syncGetDeviceId();
    }

    /**
     * 内存中没有设备号时同步生成设备号，并尝试上报账号登录事件
     */
    private String syncGetDeviceId() {
        // Same class lock as getInstance; the re-check lets threads that waited reuse the id that
        // another thread generated.
        synchronized (AccountDeviceIdManager.class) {
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId; // 其他线程已经生成时直接返回
            }
            deviceId = generateDeviceId();
            Logger.info("AccountDeviceIdManager", "syncGetDeviceId>>>generate device id: " + deviceId + "  mDeviceIdSource=" + deviceIdSource);
        }
        // Runs outside the lock and only on the thread that generated the id; threads that
        // returned early above skip it.
        tryUploadAccountLoginSids();
        return deviceId;
    }

    private String getAndroidIdBasedId() {
        String androidId = PrivacyInfoProvider.getInfo(context, PrivacyInfoType.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            Logger.info("AccountDeviceIdManager", "getHashedDeviceId>>>use androidID");
            // The result is "an_" plus the 32-character MD5 hex of the default-charset bytes, 35
            // characters in total.
            return "an_" + DeviceIdHasher.getMd5Hex(androidId.getBytes());
        }

        // A null or empty value is returned as is, so generateDeviceId moves on to the random id.
        return androidId;
    }

    private String getOaidBasedId() {
        String oaid = PrivacyInfoProvider.getInfo(context, PrivacyInfoType.OAID);
        if (!TextUtils.isEmpty(oaid)) {
            Logger.info("AccountDeviceIdManager", "getDeviceIdFromOAID>>>use oaid");
            // Same scheme as the Android ID form, with the "oa_" prefix.
            return "oa_" + DeviceIdHasher.getMd5Hex(oaid.getBytes());
        }

        return oaid;
    }

    private String getTelephonyDeviceId() {
        // Used raw rather than hashed; truncateDeviceId later caps it at 128 characters.
        return PrivacyInfoProvider.getInfo(context, PrivacyInfoType.DEVICE_ID);
    }

    /**
     * 加载已保存的 device id
     *
     * @return 如果未存，则返回空字符串
     */
    private String loadSavedDeviceId() {
        SharedPreferences sp = getPreferences();
        String deviceId = sp.getString("deviceId", "");
        return deviceId;
    }

    public DeviceIdSource getDeviceIdSource() {
        // Forces generation first, so this can block just like getDeviceId.
        getDeviceId();
        return deviceIdSource;
    }

    private String truncateDeviceId(String hashDevId) {
        // Keeps the first 128 characters; for example, a 200-character raw custom id on WEAR
        // becomes 128 characters.
        if (hashDevId.length() > 128) {
            hashDevId = hashDevId.substring(0, 128);
        }
        return hashDevId;
    }

    private String truncateAndSave(String hashDevId, DeviceIdSource deviceIdSource) {
        hashDevId = truncateDeviceId(hashDevId);
        saveDeviceId(hashDevId, deviceIdSource);
        return hashDevId;
    }

}
