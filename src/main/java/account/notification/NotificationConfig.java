/*
 * Holds the notification settings parsed from a server JSON array, keyed by integer id. The
 * default state is one built-in NotificationSetting under id 1, the id that the rest of the
 * package reads.
 */
package account.notification;

import java.util.HashMap;
import java.util.Map;

import accountconfig.ConfigHandler;
import accountconfig.ConfigKey;
import accountconfig.Range3Checker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationConfig extends ConfigHandler {
    /**
     * Keys are boxed Integer ids, and getSetting returns null for an id that is absent.
     */
    private final Map configs = new HashMap();

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.ACCOUNT_NOTIFICATION;
    }

    @Override
    protected void loadDefault() {
        this.configs.clear();
        NotificationSetting config = new NotificationSetting();
        this.configs.put(1, config);
    }

    @Override
    public boolean needsRefresh() {
        return true;
    }

    @Override
    protected void parse(String json) throws JSONException {
        JSONArray settings;
        // Cleared before parsing, so an array with no valid ids leaves the map empty and
        // getSetting(1) returns null.
        this.configs.clear();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < (settings = array).length(); i++) {
            JSONObject object = settings.getJSONObject(i);
            // A missing id becomes -1. Entries whose id Range3Checker rejects are skipped, and a
            // later entry with a repeated id overwrites the earlier one.
            int id = object.optInt("id", -1);
            if (Range3Checker.isValid(id)) {
                NotificationSetting config = new NotificationSetting(object);
                this.configs.put(id, config);
            }
        }
    }

    public NotificationSetting getSetting(int i) {
        return (NotificationSetting) this.configs.get(i);
    }
}
