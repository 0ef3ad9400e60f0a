/*
 * Config handler for the FIDO2 key that holds one flag, whether registration is shown.
 */
package auth.fido;

import accountconfig.ConfigHandler;
import accountconfig.ConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

public class Fido2AuthOptions extends ConfigHandler {
    private boolean showRegister;

    public boolean isShowRegister() {
        return showRegister;
    }

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.FIDO2;
    }

    @Override
    protected void loadDefault() {
        // Defaults to showing registration.
        showRegister = true;
    }

    @Override
    protected void parse(String configContent) throws JSONException {
        JSONObject auth2Options = new JSONObject(configContent);

        // Parsing overrides the flag only when "showRegister" is present. Invalid JSON or a
        // non-boolean value throws JSONException.
        if (auth2Options.has("showRegister")) {
            showRegister = auth2Options.getBoolean("showRegister");
        }
    }
}
