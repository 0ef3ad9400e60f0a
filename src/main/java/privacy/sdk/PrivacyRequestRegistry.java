/*
 * Keeps request codes mapped to endpoint URL and parameter configs, seeded with four codes in the
 * constructor; getConfig looks them up and putConfig adds or replaces entries.
 */
package privacy.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps privacy request keys to their endpoint configuration.
 */
public class PrivacyRequestRegistry {

    /**
     * Raw map, so lookups need a cast to RequestConfig.
     */
    private Map configs = new HashMap();

    public static class RequestConfig {
        public final String url;
        /**
         * Null for all seeded entries.
         */
        public final Map param;

        public RequestConfig(String url, Map param) {
            this.url = url;
            this.param = param;
        }
    }

    public PrivacyRequestRegistry() {
        configs.put("privacy_request_agree", new RequestConfig("https://api.example/privacy/agree/v1", null));
        configs.put("privacy_request_revoke", new RequestConfig("https://api.example/privacy/revoke/v1", null));
        configs.put("privacy_request_update", new RequestConfig("https://api.example/privacy/get/v1", null));
        configs.put("privacy_request_query", new RequestConfig("https://api.example/privacy/latestVersion", null));
    }

    public RequestConfig getConfig(String requestCode) {
        // Null for an unregistered code.
        return (RequestConfig) configs.get(requestCode);
    }

    public void putConfig(String requestCode, RequestConfig config) {
        if (config == null) {
            // A null config is dropped, so this method cannot remove an entry.
            return;
        }
        configs.put(requestCode, config);
    }
}
