/*
 * Stand-in for the OneTrack analytics SDK (outside code that can't be had). A tracker keeps the events it
 * is given, with its common properties added, in memory and writes each to the log; there is no
 * analytics server to upload them to, so "network access" only records whether the app allowed it.
 */
package com.xiaomi.onetrack;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneTrack {
    private static final String TAG = "OneTrack";

    public enum Mode {
        APP, SDK, PLUGIN
    }

    private static volatile boolean sAccessNetworkEnable;
    private static volatile boolean sDebugMode;
    private static volatile boolean sBasicModeEnable = true;

    private final Configuration configuration;
    private final Map<String, Object> commonProperties = new HashMap<>();
    private final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());

    private OneTrack(Configuration configuration) {
        this.configuration = configuration;
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(configuration);
    }

    public static void setAccessNetworkEnable(Context context, boolean enable) {
        sAccessNetworkEnable = enable;
    }

    public static boolean isAccessNetworkEnable() {
        return sAccessNetworkEnable;
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void setGlobalBasicModeEnable(boolean enable) {
        sBasicModeEnable = enable;
    }

    public void setCommonProperty(Map<String, Object> properties) {
        if (properties != null) {
            synchronized (commonProperties) {
                commonProperties.putAll(properties);
            }
        }
    }

    public void track(String eventName, Map<String, Object> params) {
        Map<String, Object> event = new HashMap<>();
        synchronized (commonProperties) {
            event.putAll(commonProperties);
        }
        if (params != null) {
            event.putAll(params);
        }
        event.put("event_name", eventName);
        event.put("app_id", configuration.appId);
        events.add(event);
        if (sDebugMode || Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "track " + event);
        }
    }

    public void trackServiceQualityEvent(ServiceQualityEvent event) {
        track("onetrack_service_quality", event.toParams());
    }

    /** The events tracked so far, oldest first. */
    public List<Map<String, Object>> getTrackedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
