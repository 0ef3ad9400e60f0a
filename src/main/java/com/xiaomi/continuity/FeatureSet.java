/*
 * Keeps the fixed set of feature names this SDK supports and checks feature names against a JSON
 * document shaped like the one below. getSupportedFeatures builds its set once under the class
 * lock; hasFeature parses the JSON through parseFeatures into a FeatureInfo and looks the name up
 * in its features; toJson writes a set back in the same shape, so hasFeature(toJson(s), f) agrees
 * with s.contains(f). ContinuityServiceClient.isFeatureSupported passes the API feature string it
 * gets from ChannelManager into hasFeature.
 */
package com.xiaomi.continuity;

import android.util.ArraySet;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The json of the features which supported is as follows:<br>
 * <br>
 * {<br>
 *     "version": "...",<br>
 *     "features":[<br>
 *          "device.DEVICE_INFO_V2",<br>
 *          ...<br>
 *     ]<br>
 * }<br>
 */
public abstract class FeatureSet {
    /**
     * features supported by this SDK, created on first use
     */
    private static Set<String> supportedFeatures = null;


    /**
     * get supported features
     *
     * @return supported features
     */
    public static Set<String> getSupportedFeatures() {
        synchronized (FeatureSet.class) {
            // The null check inside the lock means the set is filled on the first call only; every
            // later call returns that same HashSet instance.
            if (supportedFeatures == null) {
                supportedFeatures = new HashSet<>();
                supportedFeatures.add("device.DEVICE_INFO_V2");
                supportedFeatures.add("channel.CONFIRM_WITH_USER_DATA");
                supportedFeatures.add("channel.NOTIFY_SERVER_CONNECTED");
                supportedFeatures.add("channel.NOTIFY_QOS_STATUS_CHANGED");
                supportedFeatures.add("message.MESSAGE_DST_DEVICE_IDS");
                supportedFeatures.add("message.MESSAGE_LINK_DATA");
                supportedFeatures.add("miwear");
                supportedFeatures.add("channel.RECEIVE_WITH_PAYLOAD_INFO");
                supportedFeatures.add("channel.SUPPORT_SHARE_MEMORY");
                supportedFeatures.add("channel.RT_SUPPORT_QOS_DECISION");
                supportedFeatures.add("channel.CHANNEL_SUPPORT_REMOTE_CONNECTION");
                supportedFeatures.add("channel.SDK_SUPPORT_USER_SECURITY_KEY");
                supportedFeatures.add("channel.SUPPORT_WIFI_AWARE_CONNECT");
            }
        }
        return supportedFeatures;
    }

    /**
     * check if a feature exists in json
     *
     * @param json    json of the features which supported
     * @param feature feature value
     * @return true has this feature, false otherwise
     */
    public static boolean hasFeature(String json, String feature) {
        Set<String> allFeatures = parseFeatures(json).features;
        // features is null when the JSON is null, empty, unparsable or has no "features" key, and
        // the result is then false; for {"features":["miwear"]}, "miwear" gives true and
        // "device.DEVICE_INFO_V2" gives false.
        return allFeatures != null && allFeatures.contains(feature);
    }

    public static String toJson(Set<String> features) {
        JSONObject object = new JSONObject();
        try {
            // Putting a null value removes the key in org.json, so the output carries only
            // "features", e.g. {"features":["miwear"]} for a one-name set.
            object.put("version", null);
            object.put("features", new JSONArray(features));
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and whatever was put before the
            // failure is still returned as JSON text.
            e.printStackTrace();
        }
        return object.toString();
    }

    private static FeatureInfo parseFeatures(String json) {
        FeatureInfo info = new FeatureInfo();
        // Null or empty input skips parsing and returns a FeatureInfo with both fields null.
        if (json != null && !json.isEmpty()) {
            try {
                JSONObject object = new JSONObject(json);
                if (object.has("version")) {
                    info.version = object.getString("version");
                }
                if (object.has("features")) {
                    // The set is created before the entries are read, so if getJSONArray or a
                    // getString throws, the set keeps whatever was added before the failure and
                    // hasFeature can still match those names.
                    info.features = new ArraySet<>();
                    JSONArray features = object.getJSONArray("features");
                    for (int i = 0; i < features.length(); i++) {
                        info.features.add(features.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Holds the parsed version and features; the private constructor means only FeatureSet creates
     * it, and either field stays null when its key is absent.
     */
    public static class FeatureInfo {
        String version;
        Set<String> features;

        private FeatureInfo() {
        }
    }
}
