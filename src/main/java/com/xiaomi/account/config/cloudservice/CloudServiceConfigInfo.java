/*
 * Holds the cloud-status display settings keyed by status number, filled either with built-in
 * defaults or from a JSON array delivered as config text. parseInfo rebuilds the map with one
 * entry per legal status in the array. The getter hands out this same live map instance, which
 * parsing and default loading clear and refill.
 */
package com.xiaomi.account.config.cloudservice;

import com.xiaomi.account.config.AccountConfigConstants;
import com.xiaomi.account.config.BaseConfigInfo;

import java.util.HashMap;
import java.util.Map;

import miui.cloud.util.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServiceConfigInfo extends BaseConfigInfo {

    private final Map<Integer, CloudServiceStatusConfigInfo> mCloudServiceStatusConfigInfoMap = new HashMap<>();

    @Override
    public AccountConfigConstants.ConfigKey getConfigKey() {
        return AccountConfigConstants.ConfigKey.CLOUD_STATUS;
    }

    @Override
    protected void initDefValue() {
        CloudServiceStatusConfigHelper.createAndAddDefCloudServiceStatusConfigToMap(
                mCloudServiceStatusConfigInfoMap);
    }

    @Override
    protected void parseInfo(String infoStr) throws JSONException {
        // Clearing first means a JSONException thrown partway leaves only the entries parsed
        // before it. A status repeated in the array keeps its last entry.
        mCloudServiceStatusConfigInfoMap.clear();
        JSONArray jsonArray = new JSONArray(infoStr);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);

            // A missing status becomes -1 and goes through isLegalStatus like any other value.
            int status = json.optInt("status", -1);
            if (!AccountConfigConstants.CloudStatus.isLegalStatus(status)) {
                continue;
            }

            // Only the custom status (0) takes its description from the config
            String cloudStateDesc = json.optString("desc");
            cloudStateDesc = status != 0 ? CloudServiceStatusConfigHelper.getCloudStatusDesc(status) : cloudStateDesc;

            boolean isModelShow = !DeviceUtils.isMatchesModel(json.optString("un_show_model"));
            // A missing storage_usage_rate becomes NaN, and a missing int flag becomes 0, so that
            // flag ends up false.
            CloudServiceStatusConfigInfo statusInfo = new CloudServiceStatusConfigInfo.Builder(status)
                    .setDesc(cloudStateDesc)
                    .setIsModelShow(isModelShow)
                    .setNeedShow(json.optInt("is_need_show") == 1)
                    .setStorageUsageRate(json.optDouble("storage_usage_rate"))
                    .setShowReminder(json.optInt("is_show_reminder") == 1)
                    .setDescDark(json.optInt("is_desc_dark") == 1)
                    .setReminderIntervalTime(json.optInt("reminder_interval_time"))
                    .create();
            mCloudServiceStatusConfigInfoMap.put(status, statusInfo);
        }
    }

    public Map<Integer, CloudServiceStatusConfigInfo> getCloudServiceStatusConfigInfoMap() {
        return mCloudServiceStatusConfigInfoMap;
    }
}
