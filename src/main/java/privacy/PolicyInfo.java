/*
 * Carries a named, versioned policy with a string-to-string translation map, and converts it to
 * and from JSON text. fromJson and decode share parseJson and differ only in how a JSONException
 * surfaces: fromJson wraps it in IllegalStateException, while decode lets it propagate. toJson
 * writes the same three keys that parseJson reads, so a saved object parses back to the same name,
 * version and translations.
 */
package privacy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyInfo {

    public final String policyName;
    public final Map<String, String> translation;
    public final String version;

    public PolicyInfo(String policyName, String version, Map<String, String> translation) {
        this.policyName = policyName;
        this.version = version;
        this.translation = translation;
    }

    public static PolicyInfo fromJson(String json) {
        try {
            return parseJson(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PolicyInfo parseJson(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // Both keys are required; getString throws JSONException when either is missing.
        String policyName = root.getString("policyName");
        String version = root.getString("version");
        // Starts empty, so a missing or non-object translation key gives an empty map rather than
        // null.
        HashMap translation = new HashMap();
        JSONObject translationJson = root.optJSONObject("translation");
        if (translationJson != null) {
            Iterator<String> keys = translationJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                translation.put(key, translationJson.getString(key));
            }
        }
        return new PolicyInfo(policyName, version, translation);
    }

    public static PolicyInfo decode(String json) throws JSONException {
        return parseJson(json);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("policyName", this.policyName);
            json.put("version", this.version);
            JSONObject translationJson = new JSONObject();
            for (Map.Entry<String, String> entry : this.translation.entrySet()) {
                translationJson.put(entry.getKey(), entry.getValue());
            }
            // An empty map still writes an empty translation object, which parseJson reads back as
            // an empty map.
            json.put("translation", (Object) translationJson);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
