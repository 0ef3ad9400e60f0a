/*
 * Stand-in for the MiStat statistics SDK's MiStatInterface (outside code that can't be had): records
 * count events and page views in memory and to the log; there is no statistics server to upload to.
 */
package com.xiaomi.mistatistic.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiStatInterface {
    private static final String TAG = "MiStat";
    private static final List<Map<String, String>> sEvents = new ArrayList<>();
    private static String sAppId;
    private static int sUploadPolicy;
    private static long sUploadInterval;
    private static String sCurrentPage;
    private static long sPageStart;

    public static synchronized void initialize(Context context, String appId, String appKey, String channel) {
        sAppId = appId;
    }

    public static synchronized void setUploadPolicy(int policy, long interval) {
        sUploadPolicy = policy;
        sUploadInterval = interval;
    }

    public static void recordCountEvent(String category, String key, Map<String, String> params) {
        Map<String, String> event = params == null ? new HashMap<>() : new HashMap<>(params);
        event.put("category", category);
        event.put("key", key);
        record(event);
    }

    public static synchronized void recordPageStart(Activity activity, String pageName) {
        sCurrentPage = pageName;
        sPageStart = SystemClock.elapsedRealtime();
    }

    public static void recordPageEnd() {
        String page;
        long duration;
        synchronized (MiStatInterface.class) {
            if (sCurrentPage == null) {
                return;
            }
            page = sCurrentPage;
            duration = SystemClock.elapsedRealtime() - sPageStart;
            sCurrentPage = null;
        }
        Map<String, String> event = new HashMap<>();
        event.put("category", "page");
        event.put("key", page);
        event.put("duration", String.valueOf(duration));
        record(event);
    }

    private static void record(Map<String, String> event) {
        synchronized (sEvents) {
            sEvents.add(event);
        }
        Log.d(TAG, "event " + event + " app " + sAppId);
    }

    public static List<Map<String, String>> getRecordedEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }
}
