/*
 * Config handler for the WebView clear-cache flag, read from JSON under its config key.
 */
package app.webcache;

import accountconfig.ConfigHandler;
import accountconfig.ConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewCacheConfig extends ConfigHandler {
    private boolean clearCache;

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.WEBVIEW_CLEAR_CACHE;
    }

    @Override
    protected void loadDefault() {
        // Cache clearing is on by default.
        clearCache = true;
    }

    @Override
    protected void parse(String response) throws JSONException {
        JSONObject configData = new JSONObject(response);
        // A missing webviewClearCache key keeps the current value; a non-boolean value throws
        // JSONException.
        if (configData.has("webviewClearCache")) {
            clearCache = configData.getBoolean("webviewClearCache");
        }
    }

    public boolean getClearCache() {
        return clearCache;
    }

}
