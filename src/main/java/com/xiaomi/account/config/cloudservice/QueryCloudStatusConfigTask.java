/*
 * Picks, on a background thread, the single cloud status to display and hands it to a callback on
 * the main thread. The constructor captures the live status map from the current account config.
 * doInBackground fetches storage info once, walks the statuses in a fixed priority order and
 * returns the first entry that is marked to be shown and whose condition holds, or null if none
 * qualifies. cancelAndRelease drops the callback and map so that a cancelled task delivers
 * nothing.
 */
package com.xiaomi.account.config.cloudservice;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.account.utils.MiCloudSdkDependHelper;
import com.xiaomi.account.utils.MultiUserHandle;
import com.xiaomi.accountsdk.account.XMPassportSettings;

import java.util.Map;

import miui.accounts.ExtraAccountManager;

public class QueryCloudStatusConfigTask extends AsyncTask<Void, Void, CloudServiceStatusConfigInfo> {
    /**
    * This array defines the priority of status, the order is
    * relevant to the index in the array
    */
    private static final int[] statusArr = {0, 3, 4, 1, 2, 5};

    private QueryCloudStatusConfigCallback mQueryCallback;
    private final Context mAppContext;
    private Map<Integer, CloudServiceStatusConfigInfo> configInfoMap;

    public QueryCloudStatusConfigTask(Context context,
                                      QueryCloudStatusConfigCallback queryCallback) {
        this.mAppContext = context.getApplicationContext();
        this.mQueryCallback = queryCallback;
        CloudServiceConfigInfo configInfo = CloudServiceStatusConfigHelper.getConfigInfo();
        // This is the config object's own map, so the storage-used text set during the query is
        // written into it.
        configInfoMap = configInfo.getCloudServiceStatusConfigInfoMap();
    }

    @Override
    protected CloudServiceStatusConfigInfo doInBackground(Void... voids) {

        // Query the cloud storage info, blocking
        MiCloudSdkDependHelper.CloudStorageInfo cloudStorageInfo =
                MiCloudSdkDependHelper.blockingQueryCloudStorageInfo(mAppContext);

        // Process each status in order and return the first status that both meets
        // its conditions and requires showing; otherwise, return null
        for (int status : statusArr) {
            CloudServiceStatusConfigInfo cloudServiceStatusConfigInfo = configInfoMap.get(status);

            // Statuses absent from the map or with isNeedShow false are skipped without running
            // their checks.
            if (cloudServiceStatusConfigInfo == null
                    || !cloudServiceStatusConfigInfo.isNeedShow()) {
                continue;
            }
            boolean isValid = false;
            switch (status) {
                case 0:
                    isValid = isCustomStatusConditionValid(cloudServiceStatusConfigInfo, cloudStorageInfo);
                    break;
                case 1:
                    isValid = isStorageFullStatusConditionValid(cloudServiceStatusConfigInfo, cloudStorageInfo);
                    break;
                case 2:
                    isValid = isStorageNotEnoughStatusConditionValid(cloudServiceStatusConfigInfo, cloudStorageInfo);
                    break;
                case 3:
                    isValid = isCloudNotOpenStatusConditionValid(cloudServiceStatusConfigInfo);
                    break;
                case 4:
                    isValid = isBackupNotOpenStatusConditionValid(mAppContext, cloudServiceStatusConfigInfo);
                    break;
                case 5:
                    isValid = isStorageUsageStatusConditionValid(cloudServiceStatusConfigInfo, cloudStorageInfo);
                    break;
                default:
                    break;
            }

            if (isValid) {
                return cloudServiceStatusConfigInfo;
            }
        }

        return null;
    }

    /**
     * Example: 9 used of 10 total gives 0.9, which passes a threshold of 0.8 but not 0.9, since
     * equality fails. A NaN threshold never passes because Double.compare ranks NaN above every
     * number. A zero or negative total fails before the division.
     */
    private static boolean isCustomStatusConditionValid(
            CloudServiceStatusConfigInfo cloudServiceStatusConfigInfo,
            MiCloudSdkDependHelper.CloudStorageInfo cloudStorageInfo) {
        if (!cloudServiceStatusConfigInfo.isModelShow()) {
            return false;
        }
        if (cloudStorageInfo == null || cloudStorageInfo.total <= 0) {
            return false;
        }
        double storageRate = (double)cloudStorageInfo.used / cloudStorageInfo.total;
        return Double.compare(storageRate, cloudServiceStatusConfigInfo.getStorageUsageRate()) > 0;
    }

    private static boolean isCloudNotOpenStatusConditionValid(
            CloudServiceStatusConfigInfo cloudServiceStatusConfigInfo) {
        if (!cloudServiceStatusConfigInfo.isModelShow()) {
            return false;
        }
        boolean hasSyncOn =
                MiCloudSdkDependHelper.queryHasAuthoritySyncOn(
                        XMPassportSettings.getApplicationContext());
        // True only when no sync authority is on and the process runs as the owner user.
        return !hasSyncOn && MultiUserHandle.isOwnerUser();
    }

    private static boolean isBackupNotOpenStatusConditionValid(Context context,
            CloudServiceStatusConfigInfo cloudServiceStatusConfigInfo) {
        if (!cloudServiceStatusConfigInfo.isModelShow()) {
            return false;
        }
        // A missing account or a failed provider query leaves isBackupStatusOpen false, so this
        // status then counts as valid.
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        boolean isBackupStatusOpen = CloudBackupUtils.isBackupStatusOpen(context, xiaomiAccount);
        return !isBackupStatusOpen;
    }

    private static boolean isStorageFullStatusConditionValid(
            CloudServiceStatusConfigInfo cloudServiceStatusConfigInfo,
            MiCloudSdkDependHelper.CloudStorageInfo cloudStorageInfo) {
        // Depends only on the flag carried by the storage info; the entry's threshold and model
        // flag are not consulted.
        if (cloudStorageInfo == null) {
            return false;
        }
        return cloudStorageInfo.isStorageFull;
    }

    private static boolean isStorageNotEnoughStatusConditionValid(
            CloudServiceStatusConfigInfo cloudServiceStatusConfigInfo,
            MiCloudSdkDependHelper.CloudStorageInfo cloudStorageInfo) {
        if (cloudStorageInfo == null) {
            return false;
        }
        return cloudStorageInfo.isStorageLow;
    }

    /**
     * Always valid once storage info exists, so status 5, last in priority, is the fallback
     * whenever it is marked to be shown.
     */
    private static boolean isStorageUsageStatusConditionValid(
            CloudServiceStatusConfigInfo cloudServiceStatusConfigInfo,
            MiCloudSdkDependHelper.CloudStorageInfo cloudStorageInfo) {
        if (cloudStorageInfo == null) {
            return false;
        }
        String quantityStringWithUnit =
                CloudServiceStatusConfigHelper.getQuantityStringWithUnit(cloudStorageInfo.used);
        cloudServiceStatusConfigInfo.setDesc(quantityStringWithUnit);
        return true;
    }

    public interface QueryCloudStatusConfigCallback {
        void onPostExecute(CloudServiceStatusConfigInfo cloudServiceStatusConfigInfo);
    }

    /**
     * With the callback cleared, onPostExecute forwards nothing. cancel(true) also interrupts the
     * background thread, and AsyncTask does not call onPostExecute for a cancelled task.
     */
    public void cancelAndRelease() {
        mQueryCallback = null;
        configInfoMap = null;
        cancel(true);
    }

    @Override
    protected void onPostExecute(CloudServiceStatusConfigInfo cloudServiceStatusConfigInfo) {
        if (mQueryCallback != null) {
            mQueryCallback.onPostExecute(cloudServiceStatusConfigInfo);
        }
    }
}
