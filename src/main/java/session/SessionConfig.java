package session;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import accountconfig.ConfigHandler;
import accountconfig.ConfigKey;

/**
 * The assign info that the server hands out for the account-update broadcasts: a flat JSON object
 * of names and values; without one it is empty.
 */
public class SessionConfig extends ConfigHandler {
    private Map<String, String> assignInfo = new HashMap<>();

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.ACCOUNT_UPDATE_ASSIGN_BROADCAST;
    }

    @Override
    protected void loadDefault() {
        assignInfo = new HashMap<>();
    }

    @Override
    protected void parse(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        Map<String, String> info = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            info.put(key, json.getString(key));
        }
        assignInfo = info;
    }

    public Map<String, String> getAssignInfo() {
        return new HashMap<>(assignInfo);
    }
}
