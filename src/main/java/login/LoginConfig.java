package login;

import org.json.JSONException;
import org.json.JSONObject;

import accountconfig.ConfigHandler;
import accountconfig.ConfigKey;

/**
 * The server's login and register flow config, kept as the server sent it; without one it is empty.
 */
public class LoginConfig extends ConfigHandler {
    private JSONObject config = new JSONObject();

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.LOGIN_AND_REGISTER_FLOW;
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
