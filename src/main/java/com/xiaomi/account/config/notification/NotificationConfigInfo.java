/*
 * Parses the notification config into a map keyed by status id. Before any config arrives
 * initDefValue fills id 1 with a built-in item; parseInfo replaces the whole map with items from a
 * JSON array, keeping only entries whose id passes the legality check, and lookups by id go to
 * that map.
 */
package com.xiaomi.account.config.notification;

import com.xiaomi.account.config.AccountConfigConstants;
import com.xiaomi.account.config.BaseConfigInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云控-通知
 */
public class NotificationConfigInfo extends BaseConfigInfo {

    /**
     * Final and mutated in place; getNotificationStatusConfigInfoMap hands out this same map.
     */
    private final Map<Integer, NotificationStatusConfigInfoItem> mNotificationStatusConfigInfoMap = new HashMap<>();

    @Override
    public AccountConfigConstants.ConfigKey getConfigKey() {
        return AccountConfigConstants.ConfigKey.ACCOUNT_NOTIFICATION;
    }

    @Override
    protected void initDefValue() {
        mNotificationStatusConfigInfoMap.clear();
        NotificationStatusConfigInfoItem item = new NotificationStatusConfigInfoItem();
        mNotificationStatusConfigInfoMap.put(1, item);
    }

    @Override
    protected void parseInfo(String jsonString) throws JSONException {
        // Clearing first means ids absent from the new array, including 1, leave no item, and
        // getConfigItemInfoByType then returns null.
        mNotificationStatusConfigInfoMap.clear();
        JSONArray jsonArray = new JSONArray(jsonString);
        int length = jsonArray.length();
        for (int index = 0; index < length; index++) {
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            // A missing id reads as -1 and goes through the same check.
            int id = jsonObject.optInt("id", -1);
            if (AccountConfigConstants.NotificationStatus.isLegalStatus(id)) {
                NotificationStatusConfigInfoItem item = new NotificationStatusConfigInfoItem(jsonObject);
                mNotificationStatusConfigInfoMap.put(id, item);
            }
        }

    }

    public Map<Integer, NotificationStatusConfigInfoItem> getNotificationStatusConfigInfoMap() {
        return mNotificationStatusConfigInfoMap;
    }

    public NotificationStatusConfigInfoItem getConfigItemInfoByType(int type){
        return mNotificationStatusConfigInfoMap.get(type);
    }
}
