package notice;

import org.json.JSONException;
import org.json.JSONObject;

import accountconfig.ConfigHandler;
import accountconfig.ConfigKey;

/**
 * The server's scene alert config, kept as the server sent it; without one it is empty.
 */
public class NoticeConfig extends ConfigHandler {
    private JSONObject config = new JSONObject();

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.SCENE_ALERT;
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
