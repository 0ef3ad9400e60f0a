/*
 * Holds a privacy policy's name, version and per-key translation strings and converts them to and
 * from JSON. toJSON produces the same three keys that fromJSONInternal reads, so stored output can
 * be parsed back. fromJSON serves data the app stored itself and rethrows parse errors unchecked.
 * fromServerJSON passes the checked JSONException on to its caller.
 */
package com.xiaomi.account.privacy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicyInfo {
    private static final String KEY_NAME = "policyName";
    private static final String KEY_VERSION = "version";
    private static final String KEY_TRANSLATION = "translation";

    public final String name;
    public final String version;
    public final Map<String, String> translation;

    /**
     * The translation map is kept by reference, so later changes the caller makes to it show
     * through this object.
     */
    public PrivacyPolicyInfo(String name, String version, Map<String, String> translation) {
        this.name = name;
        this.version = version;
        this.translation = translation;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_NAME, name);
            json.put(KEY_VERSION, version);
            JSONObject jsonTranslation = new JSONObject();
            // translation must be non-null here, or the loop throws NullPointerException.
            for (Map.Entry<String, String> item : translation.entrySet()) {
                jsonTranslation.put(item.getKey(), item.getValue());
            }
            json.put(KEY_TRANSLATION, jsonTranslation);
        } catch (JSONException e) {
            // A JSONException is rethrown as IllegalStateException, so callers such as the
            // preference writer need no catch block.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static PrivacyPolicyInfo fromJSON(String json) {
        try {
            return fromJSONInternal(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PrivacyPolicyInfo fromServerJSON(String json) throws JSONException {
        return fromJSONInternal(json);
    }

    /**
     * policyName and version are required, because getString throws JSONException when either is
     * absent. translation is optional. For example, {"policyName":"p","version":"2"} yields an
     * empty translation map.
     */
    private static PrivacyPolicyInfo fromJSONInternal(String json) throws JSONException {
        final JSONObject jsonRoot = new JSONObject(json);
        final String name = jsonRoot.getString(KEY_NAME);
        final String version = jsonRoot.getString(KEY_VERSION);
        Map<String, String> translation = new HashMap<>();
        JSONObject translationObj = jsonRoot.optJSONObject(KEY_TRANSLATION);
        if (translationObj != null) {
            Iterator<String> iterator = translationObj.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                translation.put(key, translationObj.getString(key));
            }
        }
        return new PrivacyPolicyInfo(name, version, translation);
    }
}
