/*
 * Checked exception wrapping a message and cause, constructible only within this package.
 */
package account2;

import android.accounts.Account;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Looper;
import android.text.TextUtils;

import account.cloud.AppContextHolder;
import account.cloud.ErrorReporter;
import account.cloud.SharedPrefsUtils;
import account.deviceid.DeviceIdProvider;
import account.deviceid.DeviceIdSource;
import account.deviceinfo.DeviceInfoUtils;
import common.Logger;
import account.cloud.SystemPropertiesUtils;

import com.xiaomi.accountsdk.account.DeviceTypeUtils;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.AccountLoginUploader;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import metrics.stats.StatTracker;

public class SystemAccountDeviceIdManager implements DeviceIdProvider {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * manager.
     */
    private static volatile SystemAccountDeviceIdManager instance;
    private final Context context;
    /**
     * Null until restored from prefs or resolved; volatile so the unlocked read in getDeviceId
     * sees a value published under the class lock.
     */
    private volatile DeviceIdProvider.DeviceId deviceId;

    private SystemAccountDeviceIdManager() {
        this.context = AppContextHolder.getApplication();
        String loadDeviceIdFromPrefs = this.loadDeviceIdFromPrefs();
        DeviceIdSource savedSource = DeviceIdSource.fromCode(this.loadDeviceIdSourceFromPrefs());
        // Restores the cache only when the id is non-empty and the stored source code maps to a
        // source; otherwise deviceId stays null and is resolved on first use.
        if (!TextUtils.isEmpty(loadDeviceIdFromPrefs) && savedSource != null) {
            this.deviceId = new DeviceIdProvider.DeviceId(loadDeviceIdFromPrefs, savedSource);
        }

        Logger.info("SystemAccountDeviceIdManager", "init>>>deviceId=" + loadDeviceIdFromPrefs + "  deviceIdSource=" + savedSource);
    }

    /**
     * Wipes the whole preferences file, id and source code alike, so a restart finds nothing to
     * restore.
     */
    private void clearCache() {
        SharedPrefsUtils.clearPrefs("sp_name_account_dev");
    }

    private String getAndroidId() {
        return DeviceInfoUtils.getAndroidId(this.context);
    }

    /**
     * A non-empty OAID is saved here as a side effect, so the caller returns it without saving
     * again; when OAID is unsupported the lookup is skipped and null returned.
     */
    private String getLocalOaid() {
        String oaid = DeviceInfoUtils.isOaidSupported() ? DeviceInfoUtils.getOaid(this.context) : null;
        if (!TextUtils.isEmpty(oaid)) {
            this.saveDeviceId(oaid, DeviceIdSource.SYSTEM_ACCOUNT_FROM_LOCAL_OAID);
        }

        return oaid;
    }

    /**
     * Gives "android_" followed by a fresh random UUID string, so each call yields a different
     * value.
     */
    private String generateRandomId() {
        return String.format("%s%s", "android_", UUID.randomUUID().toString());
    }

    /**
     * Stops at the first non-empty source. The OAID and find-device getters persist their ids, but
     * Android id and random ids are not written here, so a later process with empty prefs resolves
     * again and a random id then differs.
     */
    private DeviceIdProvider.DeviceId resolveCommonDeviceId() {
        String oaid = this.getLocalOaid();
        if (!TextUtils.isEmpty(oaid)) {
            Logger.info("SystemAccountDeviceIdManager", "getCommonDeviceId>>>use device id: oa");
            return new DeviceIdProvider.DeviceId(oaid, DeviceIdSource.SYSTEM_ACCOUNT_FROM_LOCAL_OAID);
        }

        String findDeviceId = this.getFindDeviceId();
        if (!TextUtils.isEmpty(findDeviceId)) {
            Logger.info("SystemAccountDeviceIdManager", "getCommonDeviceId>>>use device id: find device");
            return new DeviceIdProvider.DeviceId(findDeviceId, DeviceIdSource.SYSTEM_ACCOUNT_FROM_FIND_DEVICE);
        }

        String androidId = this.getAndroidId();
        if (!TextUtils.isEmpty(androidId)) {
            Logger.info("SystemAccountDeviceIdManager", "getCommonDeviceId>>>use device id: android id");
            return new DeviceIdProvider.DeviceId(androidId, DeviceIdSource.SYSTEM_ACCOUNT_FROM_LOCAL_ANDROID_ID);
        }

        Logger.info("SystemAccountDeviceIdManager", "getCommonDeviceId>>>use device id: random");
        return new DeviceIdProvider.DeviceId(this.generateRandomId(), DeviceIdSource.SYSTEM_ACCOUNT_FROM_LOCAL_RANDOM);
    }

    /**
     * Only WEAR devices take the wear path; every other device type goes through the common chain.
     */
    private DeviceIdProvider.DeviceId resolveDeviceIdByType() {
        DeviceTypeUtils.DeviceType deviceType = DeviceTypeUtils.getDeviceType();
        Logger.info("SystemAccountDeviceIdManager", "getDeviceIdByDeviceType>>>deviceType=" + deviceType);
        return deviceType == DeviceTypeUtils.DeviceType.WEAR ? this.getWearDeviceId() : this.resolveCommonDeviceId();
    }

    /**
     * Returns null at once when the package lookup throws or returns null, skipping both the
     * provider call and the stat event.
     */
    private String getFindDeviceId() {
        boolean findDeviceInstalled;
        try {
            PackageManager packageManager = this.context.getPackageManager();
            findDeviceInstalled = packageManager.getPackageInfo("com.xiaomi.finddevice", 0) != null;
        } catch (Exception e) {
            Logger.error("SystemAccountDeviceIdManager", "getDeviceIdFromFindDevice>>>check package err, ", e);
            findDeviceInstalled = false;
        }
        if (!findDeviceInstalled) {
            Logger.info("SystemAccountDeviceIdManager", "getDeviceIdFromFindDevice>>>not exist find device");
            return null;
        }

        int retryCount = 0;
        String cloudId = null;
        // Asks the find-device provider for its cloud id, up to three attempts.
        while (true) {
            try {
                Uri uri = Uri.parse("content://com.xiaomi.cloud.cloudidprovider");
                BaseBundle bundle = this.context.getContentResolver().call(uri, "getCloudId", null, null);
                Logger.info("SystemAccountDeviceIdManager", "getDeviceIdFromFindDevice>>>get cloud id, bundle=" + bundle);
                if (bundle != null) {
                    cloudId = bundle.getString("result_id");
                } else {
                    cloudId = null;
                }
                if (!TextUtils.isEmpty(cloudId)) {
                    break;
                }
            } catch (Exception e) {
                Logger.error("SystemAccountDeviceIdManager", "getDeviceIdFromFindDevice>>>get cloud id err:", e);
                ErrorReporter.reportError("GetDeviceIdRetry" + retryCount, new DeviceIdException("retry " + retryCount + ", " + e.getMessage(), e));
            }
            // Trace: success on the first call breaks before the increment, leaving retryCount 0.
            // Three failures (null bundle, empty result_id or an exception) raise it to 1, 2, 3
            // and exit at 3 with cloudId empty, after two sleeps and none after the last attempt.
            if (++retryCount >= 3) {
                break;
            }
            try {
                Logger.info("SystemAccountDeviceIdManager", "getDeviceIdFromFindDevice>>>get cloud id wait retry " + retryCount);
                // Waits 200 ms on the main thread and 1000 ms elsewhere, including threads with no
                // Looper where myLooper() is null, so three failures off the main thread wait 2000
                // ms. An interrupted sleep is only logged.
                Thread.sleep(Looper.myLooper() != Looper.getMainLooper() ? 1000L : 200L);
            } catch (Exception e) {
                Logger.error("SystemAccountDeviceIdManager", "getDeviceIdFromFindDevice>>>get cloud id thread sleep err:", e);
            }
        }

        // Status 1 means an id was found and persisted, and -1 means every attempt failed; the
        // event is tracked either way with the attempt count as extra_number.
        int status;
        if (!TextUtils.isEmpty(cloudId)) {
            this.saveDeviceId(cloudId, DeviceIdSource.SYSTEM_ACCOUNT_FROM_FIND_DEVICE);
            status = 1;
        } else {
            status = -1;
        }
        Map map = new HashMap<>();
        map.put("status", status);
        map.put("extra_number", retryCount);
        StatTracker.getInstance().track("report", "593.0.0.0.47469", map);
        return cloudId;
    }

    private String loadDeviceIdFromPrefs() {
        return SharedPrefsUtils.getString2("sp_name_account_dev", "deviceId", "");
    }

    /**
     * Returns 0 when nothing is stored; DeviceIdSource.fromCode decides what that code maps to.
     */
    private int loadDeviceIdSourceFromPrefs() {
        return SharedPrefsUtils.getInt("sp_name_account_dev", "deviceIdSource", 0);
    }

    public static SystemAccountDeviceIdManager getInstance() {
        if (SystemAccountDeviceIdManager.instance == null) {
            synchronized (SystemAccountDeviceIdManager.class) {
                if (SystemAccountDeviceIdManager.instance == null) {
                    SystemAccountDeviceIdManager.instance = new SystemAccountDeviceIdManager();
                }
            }
        }
        return SystemAccountDeviceIdManager.instance;
    }

    /**
     * Uses the persist.device.did property when non-empty and saves it with the IOT source.
     * Otherwise, or if reading it throws, it falls back to the common chain and then clears the
     * prefs, erasing any id that chain just saved, so such a fallback id lives only in memory.
     */
    private DeviceIdProvider.DeviceId getWearDeviceId() {
        try {
            String wearDeviceId = SystemPropertiesUtils.getProperty("persist.device.did", "");
            if (!TextUtils.isEmpty(wearDeviceId)) {
                Logger.info("SystemAccountDeviceIdManager", "getWearDeviceId>>>use device id: wear");
                DeviceIdSource source = DeviceIdSource.SYSTEM_ACCOUNT_FROM_IOT_ID;
                this.saveDeviceId(wearDeviceId, source);
                return new DeviceIdProvider.DeviceId(wearDeviceId, source);
            }
        } catch (Exception e) {
            Logger.error("SystemAccountDeviceIdManager", "getWearDeviceId>>>get wear device id err:", e);
        }

        DeviceIdProvider.DeviceId commonDeviceId = this.resolveCommonDeviceId();
        this.clearCache();
        return commonDeviceId;
    }

    private void saveDeviceId(String deviceId, DeviceIdSource deviceIdSource) {
        SharedPrefsUtils.putValues("sp_name_account_dev", "deviceId", deviceId, "deviceIdSource", deviceIdSource.code);
    }

    /**
     * Re-checks the cache under the same class lock as getInstance and setDeviceIdByFindDevice, so
     * concurrent first callers resolve once; a thread that finds the id already set returns early
     * and skips the upload.
     */
    private DeviceIdProvider.DeviceId syncGetDeviceId() {
        synchronized (SystemAccountDeviceIdManager.class) {
            if (this.deviceId != null) {
                return this.deviceId;
            }

            this.deviceId = this.resolveDeviceIdByType();
            Logger.info("SystemAccountDeviceIdManager", "syncGetDeviceId>>>generate device id: " + this.deviceId);
        }

        // The upload runs outside the lock, so the account lookup does not hold up other threads
        // waiting for the id.
        this.updatePassportAccount(this.deviceId.source);
        return this.deviceId;
    }

    /**
     * Only wear, OAID and find-device sources upload, and only when a system account exists;
     * Android id and random ids never do.
     */
    private void updatePassportAccount(DeviceIdSource source) {
        if (source == DeviceIdSource.SYSTEM_ACCOUNT_FROM_IOT_ID || source == DeviceIdSource.SYSTEM_ACCOUNT_FROM_LOCAL_OAID || source == DeviceIdSource.SYSTEM_ACCOUNT_FROM_FIND_DEVICE) {
            Account account = AccountManagerHelper.get(this.context).getXiaomiAccount();
            if (account != null) {
                AccountLoginUploader.uploadAccountLogin(account.name, "passportapi");
            }
        }
    }

    @Override
    public DeviceIdProvider.DeviceId getDeviceId() {
        // Fast path without locking once the id is cached.
        if (this.deviceId != null) {
            return this.deviceId;
        }

        return this.syncGetDeviceId();
    }

    public boolean setDeviceIdByFindDevice(String deviceId) {
        // The device type is only logged and does not affect whether the id is accepted.
        DeviceTypeUtils.DeviceType deviceType = DeviceTypeUtils.getDeviceType();
        Logger.info("SystemAccountDeviceIdManager", "setDeviceIdByFindDevice>>>deviceId=" + deviceId + "  mDeviceId=" + this.deviceId + "  deviceType=" + deviceType);
        // An empty id is rejected on every device type.
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }

        DeviceIdSource source = DeviceIdSource.SYSTEM_ACCOUNT_FROM_FIND_DEVICE;
        // Replaces the cached id under the class lock and without an account upload.
        synchronized (SystemAccountDeviceIdManager.class) {
            this.deviceId = new DeviceIdProvider.DeviceId(deviceId, source);
            this.saveDeviceId(deviceId, source);
        }
        return true;
    }
}
