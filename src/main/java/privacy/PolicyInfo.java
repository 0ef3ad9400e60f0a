package privacy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * toJson and parseJson use the same three keys, so a saved value parses back to equal fields.
 */
public class PolicyInfo {

    public final String policyName;
    public final Map<String, String> translation;
    public final String version;

    public PolicyInfo(String str, String str2, Map<String, String> map) {
        this.policyName = str;
        this.version = str2;
        this.translation = map;
    }

    /**
     * Wraps JSONException as an unchecked IllegalStateException. decode leaves it checked.
     */
    public static PolicyInfo fromJson(String str) {
        try {
            return parseJson(str);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PolicyInfo parseJson(String str) throws JSONException {
        JSONObject jSONObject = new JSONObject(str);
        // policyName and version are required, and getString throws if either is absent.
        // translation is optional and becomes an empty map.
        String string = jSONObject.getString("policyName");
        String string2 = jSONObject.getString("version");
        HashMap hashMap = new HashMap();
        JSONObject optJSONObject = jSONObject.optJSONObject("translation");
        if (optJSONObject != null) {
            Iterator<String> keys = optJSONObject.keys();
            while (keys.hasNext()) {
                String str2 = keys.next();
                // A single unreadable translation value fails the whole parse.
                hashMap.put(str2, optJSONObject.getString(str2));
            }
        }
        return new PolicyInfo(string, string2, hashMap);
    }

    public static PolicyInfo decode(String str) throws JSONException {
        return parseJson(str);
    }

    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("policyName", this.policyName);
            jSONObject.put("version", this.version);
            JSONObject jSONObject2 = new JSONObject();
            // Requires a non-null translation map. A null map throws NullPointerException here,
            // which the catch does not cover.
            for (Map.Entry<String, String> entry : this.translation.entrySet()) {
                jSONObject2.put(entry.getKey(), entry.getValue());
            }
            jSONObject.put("translation", (Object) jSONObject2);
            return jSONObject;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
