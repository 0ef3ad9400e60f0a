package gateway;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored uplink gateway config: whether uplink is on and the gateway number to use.
 */
public class SmsGatewayConfig {
    public final boolean enabled;
    public final String gatewayInfo;

    private SmsGatewayConfig(boolean enabled, String gatewayInfo) {
        this.enabled = enabled;
        this.gatewayInfo = gatewayInfo;
    }

    /** The config held in {@code json}, or null when it is empty or not a config. */
    public static SmsGatewayConfig parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject config = new JSONObject(json);
            return new SmsGatewayConfig(config.optBoolean("enabled"), config.optString("gateway", null));
        } catch (JSONException e) {
            return null;
        }
    }
}
