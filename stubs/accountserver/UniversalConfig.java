package accountserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in part of the account server (see {@link AccountServer}): the app's server-side settings
 * under /pass/configuration/universal. Each setting is a JSON value under a key ("push",
 * "accountNotification", ...), held for one locale or for every locale; a request names the keys
 * it wants ("keys", comma-separated) and its "locale", and gets the values held for them, a
 * locale's own value before the one for every locale. Kept in memory.
 */
final class UniversalConfig {
    private static final String ANY_LOCALE = "";

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    /** Holds {@code value} under {@code key} for {@code locale}, or for every locale when it is null. */
    void put(String key, String locale, Object value) {
        values.put(key + "/" + (locale == null ? ANY_LOCALE : locale), value);
    }

    JSONObject answer(Map<String, String> params) throws JSONException {
        String keys = params.get("keys");
        if (keys == null || keys.isEmpty()) {
            return result(AccountServer.INVALID_PARAMS, "keys required");
        }
        String locale = String.valueOf(params.get("locale"));
        JSONObject data = new JSONObject();
        for (String key : keys.split(",")) {
            Object value = values.get(key + "/" + locale);
            if (value == null) {
                value = values.get(key + "/" + ANY_LOCALE);
            }
            if (value != null) {
                data.put(key, value);
            }
        }
        return result(AccountServer.OK, "ok").put("data", data);
    }

    private static JSONObject result(int code, String description) throws JSONException {
        return new JSONObject().put("code", code).put("description", description);
    }
}
