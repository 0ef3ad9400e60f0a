package config;

import org.json.JSONException;
import org.json.JSONObject;

import accountconfig.ConfigHandler;
import accountconfig.ConfigKey;

/**
 * The phone switches of the server's security config: whether the page hides the entry that binds
 * a phone, and whether it hides the "not bound" summary. Without a config both stay shown.
 */
public class PhoneSwitchConfig extends ConfigHandler {
    private static volatile PhoneSwitchConfig instance;

    private boolean hidePhoneBindEntrance;
    private boolean hideUnbound;

    public static PhoneSwitchConfig getInstance() {
        if (instance == null) {
            synchronized (PhoneSwitchConfig.class) {
                if (instance == null) {
                    PhoneSwitchConfig config = new PhoneSwitchConfig();
                    config.load();
                    instance = config;
                }
            }
        }
        return instance;
    }

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.SECURITY;
    }

    @Override
    protected void loadDefault() {
        hidePhoneBindEntrance = false;
        hideUnbound = false;
    }

    @Override
    protected void parse(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        hidePhoneBindEntrance = json.optBoolean("hidePhoneBindEntrance", false);
        hideUnbound = json.optBoolean("hideUnbound", false);
    }

    public boolean isNeedHidePhoneBindEntrance() {
        return hidePhoneBindEntrance;
    }

    public boolean shouldHideUnbound() {
        return hideUnbound;
    }
}
