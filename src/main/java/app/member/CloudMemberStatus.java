/*
 * Supplies the member status table as a ConfigHandler under CLOUD_MEMBER_STATUS, filling it from
 * built-in defaults or from a JSON array of status objects, keyed by status code.
 */
package app.member;

import java.util.HashMap;
import java.util.Map;

import accountconfig.ConfigHandler;
import accountconfig.ConfigKey;
import accountconfig.Range5Checker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudMemberStatus extends ConfigHandler {
    private final Map statuses = new HashMap();

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.CLOUD_MEMBER_STATUS;
    }

    @Override
    protected void loadDefault() {
        MemberStatusDefaults.populateDefaults(statuses);
    }

    @Override
    protected void parse(String fileContents) throws JSONException {
        // Clearing comes first, so a malformed array leaves the map empty or partly filled, and a
        // repeated status keeps its last entry.
        statuses.clear();
        JSONArray array = new JSONArray(fileContents);
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = array.getJSONObject(i);
            // A missing status reads as -1 before the Range5Checker test; only status 0 takes its
            // text from desc. An absent is_expired becomes -1, other absent numbers 0.
            int status = item.optInt("status", -1);
            if (Range5Checker.isValid(status)) {
                String description = status == 0 ? item.optString("desc") : MemberStatusDefaults.describeStatus(status);
                statuses.put(status, new MemberStatus.Builder(status).setDescription(description).setNeedShow(item.optInt("is_need_show") == 1).setShowReminder(item.optInt("is_show_reminder") == 1).setExpired(item.optInt("is_expired", -1)).setExpiredInterval(item.optInt("expired_interval")).setReminderInterval(item.optInt("reminder_interval_time")).build());
            }
        }
    }
}
