/*
 * Exposes static helpers over the telephony, SIM activation, cloud quota, synced-data and
 * sync-state services, and turns most failures into null, 0, false or an empty list instead of
 * exceptions. The two device-id getters share one volatile cache. Once either of them stores a
 * non-empty id, both return it without calling telephony again. The activation methods and the
 * device-id lookup wait on futures or on telephony, so callers should run them on a background
 * thread. The wipe-data and view-cloud methods only build intents; launching them is left to the
 * caller.
 */
package com.xiaomi.account.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.MiuiActivatorInfo;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.accountsdk.activate.ActivateException;
import com.xiaomi.accountsdk.activate.OperationCancelledException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.micloudsdk.SyncStateUtils;
import com.xiaomi.telephony.CloudTelephonyManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import miui.accounts.ExtraAccountManager;
import miui.cloud.sync.MiCloudStatusInfo;

public class MiCloudSdkDependHelper {

    private static final String TAG = "MiCloudSdkDependHelper";
    private static final String MICLOUD_PROVIDER_SYNCED_DATA_URI = "content://com.miui.micloud/synced_data";
    private static final String ACTION_VIEW_CLOUD = "com.xiaomi.action.MICLOUD_MAIN";

    private static String CLOUDSERVICE = "com.miui.cloudservice";
    private static String ACTION_WIPE_DATA_ACTIVITY = "com.xiaomi.action.MICLOUD_WIPE_DATA_CONFIRM";

    private static final String EXTRA_MICLOUD_STATUS_INFO_QUOTA = "extra_micloud_status_info_quota";

    private static final long DEFAULT_BLOCKING_GET_DEVICE_ID_TIMEOUT = 30000L;

    /**
     * Shared by blockingGetDeviceId and getDeviceIdQuietly. A null or empty value is stored as
     * well, but the isEmpty check makes the next call of either method query telephony again.
     */
    private static volatile String sDeviceIdCache;

    /**
     * Waits up to DEFAULT_BLOCKING_GET_DEVICE_ID_TIMEOUT (30000 ms) for telephony. The
     * telephony-package exception is logged and rethrown as the account SDK's
     * IllegalDeviceException with the same message, and the cache is left untouched on that path.
     */
    public static String blockingGetDeviceId(Context context) throws IllegalDeviceException {
        if (!TextUtils.isEmpty(sDeviceIdCache)) {
            return sDeviceIdCache;
        }
        try {
            sDeviceIdCache = CloudTelephonyManager.blockingGetDeviceId(context, DEFAULT_BLOCKING_GET_DEVICE_ID_TIMEOUT);
            return sDeviceIdCache;
        } catch (com.xiaomi.telephony.IllegalDeviceException e) {
            AccountLog.w(TAG, "device id error", e);
            throw new IllegalDeviceException(e.getMessage());
        }
    }

    /**
     * Non-throwing variant. Whatever telephony returns, including null or empty, goes into the
     * cache and is returned as is.
     */
    public static String getDeviceIdQuietly(Context context) {
        if (!TextUtils.isEmpty(sDeviceIdCache)) {
            return sDeviceIdCache;
        }
        sDeviceIdCache = CloudTelephonyManager.getDeviceIdQuietly(context);
        return sDeviceIdCache;
    }

    /**
     * Maps IllegalStateException to 0, so callers see "no SIM" rather than a crash.
     */
    public static int getSimCount() {
        try {
            return CloudTelephonyManager.getAvailableSimCount();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Same mapping as getSimCount, applied to the number of slots rather than available SIMs.
     */
    public static int getSlotCount() {
        try {
            return CloudTelephonyManager.getMultiSimCount();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Returns null when telephony throws IllegalStateException, the same as for an unknown slot.
     */
    public static String getSimOperatorName(Context context, int slotId) {
        try {
            return CloudTelephonyManager.getSimOperatorName(context, slotId);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    public static boolean isSimInserted(Context context, int slotId) {
        try {
            return CloudTelephonyManager.isSimInserted(context, slotId);
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static String getSimId(Context context, int slotId) {
        try {
            return CloudTelephonyManager.getSimId(context, slotId);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * Starts activation for one slot and waits up to 30 s for the result bundle. A non-null info
     * is returned only when the bundle reports the SIM inserted and carries a non-empty phone
     * number. A null future, a null bundle, no SIM, an empty number, or a caught IO, cancel or
     * activate exception all end in null.
     */
    public static MiuiActivatorInfo blockingActivateSim(Context context, int slotId) {
        int checkMask = 32;
        ActivateManager.ActivateFuture task = ActivateManager.getInstance(context).startActivateWithDefaults(slotId,
                2, null, false, null, checkMask);
        if (task == null) {
            AccountLog.i(TAG, "blockingActivateSim: Null ActivateManagerFuture.");
            return null;
        }
        try {
            Bundle result = (Bundle) task.getResult(30 * 1000, TimeUnit.MILLISECONDS);
            if (result == null) {
                AccountLog.e(TAG, "blockingActivateSim: Null ActivateManagerFuture bundle.");
                return null;
            }
            // An inserted SIM with an empty phone number logs nothing and falls through to the
            // final null.
            boolean simInserted = result.getBoolean("sim_inserted");
            if (simInserted) {
                String phoneNum = result.getString("activate_phone");
                if (!TextUtils.isEmpty(phoneNum)) {
                    String hashedSimId = result.getString("activate_hashed_sim_id");
                    String vkey2 = null, vkey2Nonce = null;
                    // The nonce fetch passes no timeout. A null bundle here still yields an info
                    // object, only with null vkey2 fields.
                    Bundle vkey2Result = (Bundle) ActivateManager.getInstance(context).fetchVKeyNonce(slotId).getResult();
                    if (vkey2Result != null) {
                        vkey2 = vkey2Result.getString("vkey2");
                        vkey2Nonce = vkey2Result.getString("vkey2_nonce");
                    }
                    return new MiuiActivatorInfo(slotId, phoneNum, hashedSimId, vkey2, vkey2Nonce);
                }
            } else {
                AccountLog.e(TAG, "blockingActivateSim: SIM not inserted");
            }
        } catch (IOException | OperationCancelledException | ActivateException e) {
            AccountLog.e(TAG, "blockingActivateSim: ", e);
        }
        return null;
    }

    /**
     * request activate info, be sure to call it in a background thread
     *
     * @param context
     * @return Will not return null.
     */
    public static List<MiuiActivatorInfo> getActivatorPhones(Context context) {
        AccountLog.i(TAG, "start to get activate info");
        List<MiuiActivatorInfo> phoneList = new ArrayList<MiuiActivatorInfo>();
        // The slot count is re-read on each iteration, and each slot is given at most 1 s. A slot
        // that fails any check is logged and skipped, so the list holds only slots with a
        // non-empty number. For example, with two slots and nothing in slot 1, the list has one
        // entry for slot 0.
        for (int slot = 0; slot < CloudTelephonyManager.getMultiSimCount(); slot++) {
            ActivateManager.ActivateFuture task = ActivateManager.getInstance(context).fetchActivateInfo(slot);
            if (task == null) {
                AccountLog.i(TAG, "getActivatorPhones: Null ActivateManagerFuture, index=" + slot);
                continue;
            }
            try {
                Bundle result = (Bundle) task.getResult(1 * 1000, TimeUnit.MILLISECONDS);
                if (result == null) {
                    AccountLog.e(TAG, "getActivatorPhones: Null ActivateManagerFuture bundle, index=" + slot);
                    continue;
                }
                boolean simInserted = result.getBoolean("sim_inserted");
                if (simInserted) {
                    String phoneNum = result.getString("activate_phone");
                    if (!TextUtils.isEmpty(phoneNum)) {
                        String hashedSimId = result.getString("activate_hashed_sim_id");
                        String vkey2 = null, vkey2Nonce = null;
                        Bundle vkey2Result = (Bundle) ActivateManager.getInstance(context).fetchVKeyNonce(slot).getResult();
                        if (vkey2Result != null) {
                            vkey2 = vkey2Result.getString("vkey2");
                            vkey2Nonce = vkey2Result.getString("vkey2_nonce");
                        }
                        phoneList.add(new MiuiActivatorInfo(slot, phoneNum, hashedSimId, vkey2, vkey2Nonce));
                    } else {
                        AccountLog.e(TAG, "phoneNum is empty, maybe not activated, index=" + slot);
                    }
                } else {
                    AccountLog.e(TAG, "getActivatorPhones: SIM not inserted, index=" + slot);
                }
            } catch (IOException | OperationCancelledException | ActivateException e) {
                AccountLog.e(TAG, "index=" + slot + ", getActivatorPhones: ", e);
            }
        }
        AccountLog.i(TAG, "finish getting activate info");
        return phoneList;
    }

    /**
     * Reads the quota string that the account's user data holds under
     * EXTRA_MICLOUD_STATUS_INFO_QUOTA and parses it locally. Returns null when there is no Xiaomi
     * account, no stored string, or parsing leaves no QuotaInfo.
     */
    public static CloudStorageInfo blockingQueryCloudStorageInfo(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            return null;
        }

        AccountManager am = AccountManager.get(context);
        String quotaStr = am.getUserData(account, EXTRA_MICLOUD_STATUS_INFO_QUOTA);
        if (TextUtils.isEmpty(quotaStr)) {
            return null;
        }

        MiCloudStatusInfo info = new MiCloudStatusInfo(account.name);
        info.parseQuotaString(quotaStr);
        MiCloudStatusInfo.QuotaInfo quota = info.getQuotaInfo();
        if (quota == null) {
            return null;
        }
        // Clamps total to at least 0 and used into [0, total]. For example, total 5 and used 8
        // give used 5; total -1 and used 3 give total 0 and used 0.
        long total = Math.max(0, quota.getTotal());
        long used = Math.min(Math.max(0, quota.getUsed()), total);

        return new CloudStorageInfo(used, total, quota.isSpaceLowPercent(), quota.isSpaceFull());
    }

    private static String getQuantityStringWithUnit(Context context, long bytes) {
        return miui.cloud.util.SysHelper.getQuantityStringWithUnit(context, bytes);
    }

    /**
     * Get the intent to launch to wipe micloud data.
     */
    private static Intent getCloudServiceWipeDataConfirmActivityIntent() {
        Intent intent = new Intent();
        intent.setAction(ACTION_WIPE_DATA_ACTIVITY);
        // Setting the package makes the intent explicit to CLOUDSERVICE, so only activities of
        // that package can match the action.
        intent.setPackage(CLOUDSERVICE);
        return intent;
    }

    public static final Intent getWipeDataConfirmActivityIntent() {
        return getCloudServiceWipeDataConfirmActivityIntent();
    }

    /**
     * Immutable snapshot. When built by blockingQueryCloudStorageInfo, 0 <= used <= total holds.
     */
    public static class CloudStorageInfo {
        public final long used;
        public final long total;
        public final boolean isStorageLow;
        public final boolean isStorageFull;

        public CloudStorageInfo(long used, long total, boolean isStorageLow, boolean isStorageFull) {
            this.used = used;
            this.total = total;
            this.isStorageLow = isStorageLow;
            this.isStorageFull = isStorageFull;
        }
    }

    /**
     * Returns true only when the first column of the first row is greater than 0. A null cursor,
     * an empty cursor, or any RuntimeException gives false, and the finally block closes the
     * cursor on the early return too.
     */
    public static final boolean blockingQueryHasCloudSyncedData(Context context) {
        boolean hasValue = false;
        Uri uri = Uri.parse(MICLOUD_PROVIDER_SYNCED_DATA_URI);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                AccountLog.d(TAG, "cloud synced data getInt(0):" + cursor.getInt(0));
                if (cursor.getInt(0) > 0) {
                    hasValue = true;
                }
            }
        } catch (RuntimeException e) {
            AccountLog.w(TAG, "fail to query Synced Count", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasValue;
    }

    /**
     * Whether has an authority sync state is turned on.
     *
     * @param context
     * @return {@code true} if at least one authority sync state is on.
     */
    public static final boolean queryHasAuthoritySyncOn(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            return false;
        }

        // False with no Xiaomi account. Otherwise true as soon as any available authority of that
        // account is not reported off by SyncStateUtils.
        return !SyncStateUtils.isAllSyncOff(account, SyncStateUtils.getAllAvailableAuthorities(context, account));
    }

    /**
     * Implicit intent with no package, so any activity handling ACTION_VIEW_CLOUD can receive it.
     */
    public static final Intent getViewMiCloudIntent() {
        return new Intent(ACTION_VIEW_CLOUD);
    }
}
