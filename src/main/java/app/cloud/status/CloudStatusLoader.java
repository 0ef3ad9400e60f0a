/*
 * Config handler for the CLOUD_STATUS key. It fills a map from status code to CloudStatus, either
 * with built-in defaults or by parsing a JSON array of status objects. Both paths clear the map
 * first, so each load replaces the whole set. JSON elements whose status code is missing or
 * rejected are skipped without error.
 */
package app.cloud.status;

import java.util.HashMap;
import java.util.Map;

import accountconfig.ConfigHandler;
import accountconfig.ConfigKey;
import accountconfig.Range6Checker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.cloud.DeviceModelUtils;

public class CloudStatusLoader extends ConfigHandler {
    /**
     * Keys are boxed Integer status codes. The map is written by both loadDefault and parse.
     */
    private final Map statusMap = new HashMap();

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.CLOUD_STATUS;
    }

    @Override
    protected void loadDefault() {
        CloudStatusDefaults.populateDefaults(statusMap);
    }

    @Override
    protected void parse(String data) throws JSONException {
        statusMap.clear();
        // The map is already cleared at this point. Malformed JSON throws here and leaves it
        // empty, and a non-object element later in the array throws mid-loop and leaves it partly
        // filled.
        JSONArray statuses = new JSONArray(data);
        int statusCount = statuses.length();
        for (int i = 0; i < statusCount; i++) {
            JSONObject status = statuses.getJSONObject(i);
            // A missing "status" key becomes -1 before the range check.
            int value = status.optInt("status", -1);
            if (Range6Checker.isValid(value)) {
                // Only code 0 takes its text from the JSON "desc" field. For example,
                // {"status":2,"desc":"x"} ignores "x" and uses the localized text for code 2.
                String desc = (value == 0)
                        ? status.optString("desc")
                        : CloudStatusDefaults.getDescription(value);
                // showModel stays true unless the un_show_model value matches this device's model.
                boolean hideModel = DeviceModelUtils.matchesDeviceModel(status.optString("un_show_model"));
                // Each flag is true only when its JSON int is exactly 1, and absent keys read as
                // 0, giving false. An absent storage_usage_rate gives NaN from optDouble.
                CloudStatus cs = new CloudStatus.Builder(value)
                        .setDescription(desc)
                        .setShowModel(!hideModel)
                        .setNeedShow(status.optInt("is_need_show") == 1)
                        .setStorageUsageRate(status.optDouble("storage_usage_rate"))
                        .setShowReminder(status.optInt("is_show_reminder") == 1)
                        .setDescDark(status.optInt("is_desc_dark") == 1)
                        .setReminderInterval(status.optInt("reminder_interval_time"))
                        .build();
                // If two elements share a status code, the later one overwrites the earlier.
                statusMap.put(value, cs);
            }
        }
    }
}
