/*
 * Supplies the built-in per-status display settings, the localized text for each status, a compact
 * storage-size label and a statistics keyword per status. Status numbers 0 to 5 mean custom,
 * storage full, storage low, cloud not open, backup not open and storage used.
 * CloudServiceConfigInfo uses the defaults and text lookup, while QueryCloudStatusConfigTask
 * writes the size label into the storage-used entry.
 */
package com.xiaomi.account.config.cloudservice;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.account.R;
import com.xiaomi.account.config.AccountConfigManager;
import com.xiaomi.accountsdk.account.XMPassportSettings;

import java.util.Locale;
import java.util.Map;

import miui.cloud.util.DeviceUtils;

public class CloudServiceStatusConfigHelper {

    public static CloudServiceConfigInfo getConfigInfo() {
        return AccountConfigManager.getInstance().getAccountConfigInfo().cloudServiceConfigInfo;
    }

    /**
     * Defaults cover statuses 1 to 5 only, so the custom status 0 appears only when config text
     * supplies it. Statuses 3 and 4 get isModelShow false when DeviceUtils.isRedmiDigitSeries
     * returns true, which makes their checks fail. Status 5 starts with an empty description
     * because getCloudStatusDesc has no case for it.
     */
    static void createAndAddDefCloudServiceStatusConfigToMap(
            Map<Integer, CloudServiceStatusConfigInfo> cloudServiceStatusConfigInfoMap) {
        cloudServiceStatusConfigInfoMap.clear();
        boolean isRedmiDigit = DeviceUtils.isRedmiDigitSeries();
        // Argument order is status, desc, isNeedShow, isModelShow, storageUsageRate,
        // isShowReminder, isDescDark, reminderIntervalTime.
        CloudServiceStatusConfigInfo storageFullInfo = new CloudServiceStatusConfigInfo
                (1, getCloudStatusDesc(1),
                        true, true, 1.0D, true, true, 7);
        CloudServiceStatusConfigInfo storageLowInfo = new CloudServiceStatusConfigInfo
                (2, getCloudStatusDesc(2),
                        true, true, 0.9D, true, true, 7);
        CloudServiceStatusConfigInfo cloudNotOpenInfo = new CloudServiceStatusConfigInfo
                (3, getCloudStatusDesc(3),
                        true, !isRedmiDigit, 0.0D, false, false, 0);
        CloudServiceStatusConfigInfo backupNotOpenInfo = new CloudServiceStatusConfigInfo
                (4, getCloudStatusDesc(4),
                        true, !isRedmiDigit, 0.0D, false, false, 0);
        CloudServiceStatusConfigInfo storageUsedInfo = new CloudServiceStatusConfigInfo
                (5, getCloudStatusDesc(5),
                        true, true, 0.0D, false, false, 0);
        cloudServiceStatusConfigInfoMap.put(storageFullInfo.getStatus(), storageFullInfo);
        cloudServiceStatusConfigInfoMap.put(storageLowInfo.getStatus(), storageLowInfo);
        cloudServiceStatusConfigInfoMap.put(cloudNotOpenInfo.getStatus(), cloudNotOpenInfo);
        cloudServiceStatusConfigInfoMap.put(backupNotOpenInfo.getStatus(), backupNotOpenInfo);
        cloudServiceStatusConfigInfoMap.put(storageUsedInfo.getStatus(), storageUsedInfo);
    }

    /**
     * Status 0, status 5 and any unknown value give an empty string. The context comes from
     * XMPassportSettings, not from the caller.
     */
    public static String getCloudStatusDesc(int status) {
        Context context = XMPassportSettings.getApplicationContext();
        switch (status) {
            case 1:
                return context.getString(R.string.cloud_service_status_storage_full);
            case 2:
                return context.getString(R.string.cloud_service_status_storage_not_enough);
            case 3:
                return context.getString(R.string.cloud_service_status_cloud_not_open);
            case 4:
                return context.getString(R.string.cloud_service_status_backup_not_open);
            default:
                return "";
        }
    }

    public static String getQuantityStringWithUnit(long storageSize) {
        String unit = "MB";
        float decimal = (float)storageSize;
        String value;
        // The thresholds are a tenth of a GB (107374182.4 bytes) and a tenth of a MB (104857.6
        // bytes). For example, 524288000 bytes gives 0.5GB, 52428800 bytes gives 50.0MB, and any
        // positive size up to 104857.6 bytes shows as 0.1MB.
        if(decimal > 1.07374184E8F) {
            value = String.format("%1$.1f", new Object[]{Float.valueOf(decimal / 1024.0F / 1024.0F / 1024.0F)});
            unit = "GB";
        } else if(decimal > 104857.6F) {
            value = String.format("%1$.1f", new Object[]{Float.valueOf(decimal / 1024.0F / 1024.0F)});
        } else if(decimal > 0.0F) {
            value = "0.1";
        } else {
            value = "0";
        }

        // A layout direction of 1 is right-to-left, where the unit goes before the number, e.g.
        // MB50.0.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1?String.format("%s%s", new Object[]{unit, value}):String.format("%s%s", new Object[]{value, unit});
    }

    public static String getStatContentByStatus(int status) {
        switch(status) {
            case 0:
                return "cloud";
            case 1:
                return "full";
            case 2:
                return "almostFull";
            case 3:
                return "off";
            case 4:
                return "syncOff";
            case 5:
                return "used";
            default:
                return "none";
        }
    }
}
