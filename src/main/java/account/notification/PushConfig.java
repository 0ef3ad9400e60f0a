/*
 * Holds one value from the push config: an interval in seconds, which defaults to 86400, one day.
 */
package account.notification;

import accountconfig.ConfigHandler;
import accountconfig.ConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

public class PushConfig extends ConfigHandler {
    private long regIntervalSec;

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKey.PUSH;
    }

    @Override
    protected void loadDefault() {
        this.regIntervalSec = 86400L;
    }

    @Override
    protected void parse(String jsonString) throws JSONException {
        // A missing key falls back to the current field value, so it keeps whatever was already
        // there.
        this.regIntervalSec = new JSONObject(jsonString).optLong("miPushRegIntervalSec", this.regIntervalSec);
    }

    public long getRegIntervalSec() {
        return regIntervalSec;
    }
}
