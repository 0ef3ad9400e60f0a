package privacy;

import org.json.JSONException;
import org.json.JSONObject;

import accountconfig.ConfigHandler;
import accountconfig.ConfigKey;

/**
 * The server's security config, kept as the server sent it; without one it is empty.
 */
public class PrivacyConfig extends ConfigHandler {
    private JSONObject config = new JSONObject();

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.SECURITY;
    }

    @Override
    protected void loadDefault() {
        config = new JSONObject();
    }

    @Override
    protected void parse(String jsonStr) throws JSONException {
        config = new JSONObject(jsonStr);
    }
}
